/*
 * Lists trail videos for sale, a page at a time, and lets the user buy, download, delete, preview
 * and share them. A refresh, a fetched email or a granted storage permission goes through
 * registerUser or updatePushToken into getData, which runs getPurchaseHistoryFromServer,
 * getVideos, getSkuDetails, syncPurchaseHistory and setVideos in that order, each one called from
 * the previous one's callback. The static lists in Shared back the adapter and are shared with the
 * rest of the app: Shared.videos holds the rows shown, Shared.purchasesFromServer the server's
 * purchase records and Shared.productsDetails the Play Billing product data. The fields isLoading,
 * shouldLoadMore and page stop fetches from overlapping and end paging. A response code of 401
 * from any server call clears the stored email and user and asks HomeActivity for an email again.
 */
package com.teltezo.treadmilltrails.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.teltezo.treadmilltrails.R;
import com.teltezo.treadmilltrails.activities.FiltersActivity;
import com.teltezo.treadmilltrails.activities.HomeActivity;
import com.teltezo.treadmilltrails.activities.MediaPlayerActivity;
import com.teltezo.treadmilltrails.adapters.StoreVideoAdapter;
import com.teltezo.treadmilltrails.api.MessageResponse;
import com.teltezo.treadmilltrails.api.PurchaseHistoryResponse;
import com.teltezo.treadmilltrails.api.ResponseCallback;
import com.teltezo.treadmilltrails.api.ServiceAPI;
import com.teltezo.treadmilltrails.api.VideoResponse;
import com.teltezo.treadmilltrails.callbacks.DataChangeListener;
import com.teltezo.treadmilltrails.callbacks.ItemClickListener;
import com.teltezo.treadmilltrails.callbacks.LoadMoreViewListener;
import com.teltezo.treadmilltrails.global.Define;
import com.teltezo.treadmilltrails.global.MediaType;
import com.teltezo.treadmilltrails.global.ScreenType;
import com.teltezo.treadmilltrails.global.Shared;
import com.teltezo.treadmilltrails.models.EventBusLiveDataModel;
import com.teltezo.treadmilltrails.models.EventBusViewModel;
import com.teltezo.treadmilltrails.models.FilterModel;
import com.teltezo.treadmilltrails.models.PurchaseHistoryModel;
import com.teltezo.treadmilltrails.models.SimpleVideoModel;
import com.teltezo.treadmilltrails.models.UserModel;
import com.teltezo.treadmilltrails.models.Video;
import com.teltezo.treadmilltrails.models.VideoModel;
import com.teltezo.treadmilltrails.utils.BillingClientHelper;
import com.teltezo.treadmilltrails.utils.PreferenceHelper;
import com.teltezo.treadmilltrails.utils.SingletonEventBusViewModelFactory;
import com.teltezo.treadmilltrails.utils.StorageHelper;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the store adapter's listener for the row buttons, for data changes and for its load-more
 * row, so the adapter calls back into the methods below.
 */
public class FragTrailStore extends BaseFragment implements ItemClickListener, DataChangeListener, LoadMoreViewListener {

    RecyclerView lstContents;
    SwipeRefreshLayout lytSwipeRefresh;
    private StoreVideoAdapter storeVideoAdapter;
    /**
     * Filled only by getPurchasableVideo, with the entries of Shared.videos that are not yet
     * downloaded.
     */
    private ArrayList<VideoModel> storeVideos;

    /**
     * Inflated once and reused on later onCreateView calls, so the list and its adapter outlive a
     * view being destroyed and rebuilt.
     */
    private View rootView;
    private EventBusViewModel<Object> eventBus;
    private Observer<Object> observer;
    /**
     * Number of videos in the last page returned by the server; getVideos compares it with perPage
     * to decide whether another page may exist.
     */
    int skuCount = 0;


    /**
     * Paging is 1-based. A full page of 20 keeps shouldLoadMore true and a shorter page, say 13,
     * sets it false. isLoading is true from the moment a fetch starts until its last callback
     * ends, so a second fetch cannot start in between.
     */
    int page = 1;
    final int perPage = 20;
    Boolean shouldLoadMore = true;
    Boolean isLoading = false;

    /**
     * Replaced by the result of FiltersActivity. Its id is sent with every getVideos request, and
     * a positive id lights the filter icon in HomeActivity.
     */
    FilterModel selectedFilter = FilterModel.makeFilterAll();
    /**
     * Holds the video the user asked to download while the permission dialog is open, so that the
     * launcher's callback knows which video to download once permission is granted.
     */
    VideoModel downloadingVideo = null;
    final int WRITE_EXTERNAL_STORAGE_CODE = 1004;
    /**
     * Created in the constructor because AndroidX only allows registerForActivityResult before the
     * fragment is created.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher;

    @Override
    public void onPlayButtonClicked(VideoModel video) {

    }

    /**
     * Sends plain text made of Define.STORE_BASE_URL followed by this app's package name, through
     * the system chooser.
     */
    @Override
    public void onShareButtonClicked(VideoModel video) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Add data to the intent, the receiving app will decide what to do with it.
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, Define.STORE_BASE_URL + getContext().getPackageName());
        startActivity(Intent.createChooser(sharingIntent, "Share URL"));
    }

    /**
     * One button with three roles, chosen by the video's state: a downloaded video is deleted, a
     * purchased video is downloaded once storage permission is held, and any other video starts a
     * Play Billing purchase.
     */
    @Override
    public void onPurchaseButtonClicked(VideoModel video) {
        // Nothing happens while the billing helper is unavailable, whichever role the button would
        // have had.
        if (BillingClientHelper.shared(getActivity()) == null) {
            return;
        }

        if (video.getIsDownloaded()) {
            super.onDeleteButtonClicked(video);
        } else if (video.getIsPurchased() && getContext() != null) {
            // The permission depends on the API level. Up to Q (29) the app needs
            // WRITE_EXTERNAL_STORAGE, up to S_V2 (32) it needs READ_EXTERNAL_STORAGE, and from 33
            // on it needs READ_MEDIA_VIDEO. When the permission is missing the video is remembered
            // and the request is launched; if the user denies it, nothing more happens.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    downloadingVideo = video;
                    requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    return;
                }
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    downloadingVideo = video;
                    requestPermissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
                    return;
                }
            } else {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_MEDIA_VIDEO)
                        != PackageManager.PERMISSION_GRANTED) {
                    downloadingVideo = video;
                    requestPermissionLauncher.launch(Manifest.permission.READ_MEDIA_VIDEO);
                    return;
                }
            }
            // The permission is already held, so no remembered video is needed and the download
            // starts at once.
            downloadingVideo = null;
            onDownloadButtonClicked(video);
        } else {

            // ProductDetails is attached only in getSkuDetails, when Play returned details for
            // this SKU. Without it the tap is ignored.
            ProductDetails productDetails = video.getProductDetails();
            if (productDetails == null) {
                return;
            }

            // The listener gets the purchase result and the list of purchases. It either finds the
            // bought video, records the purchase and downloads the video, or shows the billing
            // error.
            BillingClientHelper.shared(getActivity()).purchaseProduct(getActivity(), productDetails, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        VideoModel startDownloadingVideo = null;
                        String pToken = null;
                        // Scans Shared.videos in order and stops at the first video whose product
                        // id appears in a purchase in the PURCHASED state. That video is marked
                        // purchased and its purchase token is kept for acknowledgement. For
                        // example, if purchasesList holds a purchased product "x" and the fourth
                        // video's product id is "x", that video and its token are chosen.
                        for (VideoModel vm : Shared.videos) {
                            ProductDetails pd = vm.getProductDetails();
                            if (pd == null) {
                                continue;
                            }
                            for (Purchase purchases : purchasesList) {
                                List<String> ids = purchases.getProducts();
                                // Purchases in any other state, such as pending, do not count, so
                                // a pending purchase matches no video.
                                if (ids.contains(pd.getProductId()) && purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    vm.setIsPurchased(true);
                                    startDownloadingVideo = vm;
                                    pToken = purchases.getPurchaseToken();
                                    break;
                                }
                            }
                            if (startDownloadingVideo != null) {
                                break;
                            }
                        }

                        // When no video matches, for example while a purchase is pending, nothing
                        // is synced or downloaded.
                        if (startDownloadingVideo == null) {
                            return;
                        }

                        // Without a stored email the activity is asked to fetch one and the list
                        // is redrawn to show the purchased state. On this path the purchase is not
                        // sent to the server, not acknowledged and not downloaded.
                        if (PreferenceHelper.getUserEmail(getContext()) == null) {
                            HomeActivity activity = (HomeActivity) getContext();
                            activity.getMailAddress();
                            onDataChanged();
                        } else {
                            syncPurchaseHistoryWithServer(startDownloadingVideo, pToken);
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        video.setIsPurchased(true);

                        for (VideoModel vm : Shared.videos) {
                            if (vm.getVideoSkuId().equals(video.getVideoSkuId())) {
                                vm.setIsPurchased(true);
                                break;
                            }
                        }

                        if (PreferenceHelper.getUserEmail(getContext()) == null) {
                            HomeActivity activity = (HomeActivity) getContext();
                            activity.getMailAddress();
                            onDataChanged();
                        } else {
                            syncPurchaseHistoryWithServer(video, null);
                        }
                    } else {
                        // Any other response code is turned into a message by the billing helper
                        // and shown to the user.
                        showErrorMessage(BillingClientHelper.shared(getActivity()).getError(billingResult.getResponseCode()), 1);
                    }
                }
            });
        }
    }

    @Override
    public void onPreviewButtonClicked(VideoModel video) {

        // The video is passed to the player as a SimpleVideoModel, along with the store's screen
        // type id, so the player knows where it was opened from.
        Intent intent = new Intent(getContext(), MediaPlayerActivity.class);
        intent.putExtra("video", new SimpleVideoModel(video));
        intent.putExtra("ScreenType", ScreenType.TRAIL_STORE.id());
        startActivity(intent);
    }

    @Override
    public void onDownloadButtonClicked(VideoModel video) {
        super.onDownloadButtonClicked(video);
    }

    /**
     * Redraws every row, because purchase and download flags can change on any video in
     * Shared.videos.
     */
    @Override
    public void onDataChanged() {

        if (storeVideoAdapter != null) {
            storeVideoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs after HomeActivity has obtained an email. The storage permission for the current API
     * level is checked with the same tiers as onPurchaseButtonClicked, but the request goes
     * through HomeActivity with a single request code. When the permission is missing the method
     * returns, and onExternalStoragePermissionGranted finishes with the same register-or-update
     * step.
     */
    @Override
    public void onEmailAddressFetched() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                HomeActivity activity = (HomeActivity) getActivity();
                activity.requestAppPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, R.string.runtime_permissions, Define.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
                return;
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                HomeActivity activity = (HomeActivity) getActivity();
                activity.requestAppPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, R.string.runtime_permissions, Define.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
                return;
            }
        } else {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_MEDIA_VIDEO)
                    != PackageManager.PERMISSION_GRANTED) {
                HomeActivity activity = (HomeActivity) getActivity();
                activity.requestAppPermissions(new String[]{Manifest.permission.READ_MEDIA_VIDEO}, R.string.runtime_permissions, Define.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
                return;
            }
        }

        // Both branches end in getData: registerUser calls updatePushToken when it succeeds, and
        // updatePushToken loads the data.
        if (Shared.currentUser == null) {
            registerUser();
        } else {
            updatePushToken();
        }
    }

    /**
     * The adapter's load-more row has come on screen. Only the next page is fetched, for example
     * page 1 becomes 2, by calling getVideos directly. getData is skipped because it would clear
     * Shared.videos and fetch the purchase history again.
     */
    @Override
    public void onLoadMoreViewViewed() {
        if (isLoading || !shouldLoadMore) {
            return;
        }

        isLoading = true;
        page++;
        getVideos();
    }

    @Override
    public void onExternalStoragePermissionGranted() {
        if (Shared.currentUser == null) {
            registerUser();
        } else {
            updatePushToken();
        }
    }

    public FragTrailStore() {
        super();
        // When the user grants the permission, the video remembered in downloadingVideo is
        // downloaded. When the user denies it, nothing happens.
        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    if (isGranted) {
                        onDownloadButtonClicked(downloadingVideo);
                    }
                });
    }

    //region LifeCycleMethods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflation, view lookups, event bus and observer are set up only the first time,
        // while rootView is still null.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_trail_store, container, false);
            lstContents = rootView.findViewById(R.id.lst_contents);
            lytSwipeRefresh = rootView.findViewById(R.id.lyt_swipe_refresh);
            if (getActivity() != null) {
                // The ViewModelProvider is scoped to the activity, so every fragment of this
                // activity that asks it for EventBusViewModel gets the same instance.
                this.eventBus = new ViewModelProvider(requireActivity(), SingletonEventBusViewModelFactory.getInstance(EventBusViewModel.newInstance()))
                        .get(EventBusViewModel.class);

                observer = new Observer<Object>() {
                    @Override
                    public void onChanged(Object value) {
                        // Only downloadedVideo and deletedVideo events trigger a redraw, because
                        // only they change what a row shows. Other event types and other value
                        // types are ignored.
                        if (value instanceof EventBusLiveDataModel) {
                            EventBusLiveDataModel eventBusLiveDataModel = (EventBusLiveDataModel) value;
                            switch (eventBusLiveDataModel.getType()) {
                                case downloadedVideo:
                                case deletedVideo:
                                    if (storeVideoAdapter != null) {
                                        storeVideoAdapter.notifyDataSetChanged();
                                    }
                                    break;
                            }
                        }
                    }
                };
            }
        }

        // Registered against the view lifecycle on every onCreateView, so the observer is removed
        // when the view is destroyed and added again when the view is rebuilt.
        this.eventBus.getEventBusValue().observe(getViewLifecycleOwner(), observer);
        // Pull to refresh resets paging and empties the list, then runs the updatePushToken and
        // getData chain from page 1.
        lytSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                clearPurchasableVideo();
                updatePushToken();
            }
        });
        lytSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        super.setTitle(ScreenType.TRAIL_STORE, "Trail Store");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view that still has a parent cannot be added to a new one, so the cached rootView is
        // detached here before a later onCreateView returns it again.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1211 is the request code that showFiltersActivity passes to startActivityForResult.
        if (requestCode == 1211 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null && bundle.containsKey("selectedFilter")) {
                // A new filter makes the current pages meaningless, so the paging flags are reset
                // and everything is loaded again from page 1. Without resetting shouldLoadMore and
                // isLoading, getData would return early.
                selectedFilter = (FilterModel) bundle.getSerializable("selectedFilter");

                if (getActivity() != null && getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).updateFilterIcon(selectedFilter.getFilterId() > 0);
                }
                isLoading = false;
                shouldLoadMore = true;
                page = 1;
                getData();
            }
        }
    }

    //endregion

    public void registerUser() {
        // Builds the registration from the stored email, device type "1" and an app version made
        // of versionName and versionCode joined by a dot, for example "2.3" and 45 give "2.3.45".
        String email = PreferenceHelper.getUserEmail(getContext());
        UserModel newUser = new UserModel();
        newUser.setUserEmail(email);
        newUser.setUserDeviceType("1");

        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            newUser.setUserAppVersion(info.versionName + "." + info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("Treadmill Trails", "registerUser: " + e.getLocalizedMessage());
        }

        showProgressDialog();

        ServiceAPI.getInstance().registerUser(newUser, new ResponseCallback<UserModel>() {
            @Override
            public void onSuccess(UserModel currentUser) {
                // The user is kept both in Shared and in preferences, because getData and
                // getVideos read it from preferences while the other server calls read
                // Shared.currentUser.
                Shared.currentUser = currentUser;
                PreferenceHelper.saveCurrentUser(getContext(), currentUser);
                hideProgressDialog();
                updatePushToken();
            }

            @Override
            public void onFailure(String message) {
                hideProgressDialog();
                showErrorMessage(message, 2);
            }
        });
    }

    /**
     * Reads the OneSignal push subscription token and the device's ANDROID_ID. The server is
     * called only when a user exists and the token differs from the one saved after the last
     * successful update; otherwise the method goes straight to getData.
     */
    public void updatePushToken() {

        final String playerId = OneSignal.getUser().getPushSubscription().getToken();
        String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        if (!Objects.equals(playerId, PreferenceHelper.getOneSignalUserId(getContext())) && Shared.currentUser != null) {
            ServiceAPI.getInstance().updatePushToken(Shared.currentUser.getUserId(), playerId, androidId, new ResponseCallback<MessageResponse>() {
                @Override
                public void onSuccess(MessageResponse response) {

                    // 401 means the session has ended, so the stored email and user are cleared,
                    // the user is asked for an email again, and the refresh and progress
                    // indicators are stopped.
                    if (response.getResponseCode() == 401) {
                        PreferenceHelper.deleteUserEmail(getContext());
                        PreferenceHelper.deleteCurrentUser(getContext());
                        Shared.currentUser = null;
                        showErrorMessage("You've been off the trail for 30 days. Please log in again.", 2);
                        HomeActivity activity = (HomeActivity) getActivity();
                        activity.getMailAddress();
                        lytSwipeRefresh.setRefreshing(false);
                        hideProgressDialog();
                    } else {
                        // The token is saved only after the server accepts it, so a failed update
                        // is retried on the next call.
                        PreferenceHelper.saveOneSignalUserId(getContext(), playerId);
                        getData();
                    }
                }

                @Override
                public void onFailure(String message) {
                    hideProgressDialog();
                    lytSwipeRefresh.setRefreshing(false);
                    // On a network failure getData is not called, so the list stays as it was.
                    showErrorMessage(getString(R.string.no_network_connection), 3);
                }
            });
        } else {
            getData();
        }
    }

    /**
     * Three checks run before a full reload: Play Billing must be ready, a user must be stored,
     * and no load may be running while more pages remain. Callers that want a fresh load reset
     * page and shouldLoadMore first, as clearPurchasableVideo and onActivityResult do. Once past
     * the checks, the list is emptied and the fetch chain starts.
     */
    public void getData() {
        // Without a connection to Play Billing no prices can be loaded. A dialog that cannot be
        // cancelled offers to bind to Play again through HomeActivity, and an error message is
        // shown as well.
        if (!Shared.iabServiceReady) {

            lytSwipeRefresh.setRefreshing(false);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setTitle("Google play services have not synced properly. App needs sync again.");
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity() instanceof HomeActivity){
                        ((HomeActivity)getActivity()).bindWithGooglePlayService();
                    }
                }
            });

            alertDialog.setCancelable(false);
            alertDialog.create().show();

            showErrorMessage("Google play services have not synced properly", 2);
            lytSwipeRefresh.setRefreshing(false);

            return;
        }

        // The user stored in preferences is checked here, not Shared.currentUser; when it is
        // missing, the user is asked for an email.
        if (PreferenceHelper.getCurrentUser(getContext()) == null) {
            showErrorMessage("You have not select any google account. Please add or select and try again.", 2);
            HomeActivity activity = (HomeActivity) getActivity();
            activity.getMailAddress();
            lytSwipeRefresh.setRefreshing(false);
            return;
        }

        if (isLoading || !shouldLoadMore) {
            return;
        }

        // Set before the list is emptied, so a load-more event fired by the shrinking list cannot
        // start a second fetch.
        isLoading = true;
        Shared.videos.clear();
        if (storeVideoAdapter != null) {
            storeVideoAdapter.notifyDataSetChanged();
        }
        getPurchaseHistoryFromServer();
    }

    /**
     * Requests one page of videos for the stored user and the selected filter. There are three
     * outcomes: the session has ended, the page is empty, or the page has items and moves on to
     * getSkuDetails. On that last path isLoading stays true until getSkuDetails finishes.
     */
    public void getVideos() {
        UserModel currentUser = PreferenceHelper.getCurrentUser(getContext());
        if (currentUser == null || currentUser.getUserId() == null) {
            return;
        }

        ServiceAPI.getInstance().getVideos(currentUser.getUserId(), selectedFilter.getFilterId(), page, perPage, new ResponseCallback<VideoResponse>() {
            @Override
            public void onSuccess(VideoResponse response) {
                // The session has ended, so the user is logged out and paging stops as well.
                if (response.getResponseCode() == 401) {
                    PreferenceHelper.deleteUserEmail(getContext());
                    PreferenceHelper.deleteCurrentUser(getContext());
                    Shared.currentUser = null;
                    showErrorMessage("You've been off the trail for 30 days. Please log in again.", 2);
                    HomeActivity activity = (HomeActivity) getActivity();
                    activity.getMailAddress();
                    lytSwipeRefresh.setRefreshing(false);
                    hideProgressDialog();
                    isLoading = false;
                    shouldLoadMore = false;
                } else if (response.getVideos() == null || response.getVideos().isEmpty()) {
                    if (response.getVideos() != null) syncPurchaseHistory(response.getVideos());
                    isLoading = false;
                    shouldLoadMore = false;
                    setVideos(0);
                    hideProgressDialog();
                    lytSwipeRefresh.setRefreshing(false);
                } else {
                    // Product details are gathered again for each page. The page size decides
                    // whether to keep paging: 20 items keep it on, 7 stop it.
                    Shared.productsDetails.clear();
                    skuCount = response.getVideos().size();
                    shouldLoadMore = skuCount == perPage;
                    getSkuDetails(response.getVideos());
                }
            }

            @Override
            public void onFailure(String error) {
                isLoading = false;
                shouldLoadMore = false;

                hideProgressDialog();
                showErrorMessage(getString(R.string.no_network_connection), 3);
                lytSwipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Fills in each video of a page before it is shown. It attaches Play ProductDetails by SKU,
     * finds any local file for the video, marks free videos as purchased, marks videos the server
     * lists as purchased, and appends the page to Shared.videos. On an emulator the Play query is
     * skipped, but the local-file and purchase steps are the same.
     */
    public void getSkuDetails(List<VideoModel> videos) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (int i = 0; i < videos.size(); i++) {
            VideoModel video = videos.get(i);
            // Videos with an empty SKU id are left out of the query, so they never get
            // ProductDetails.
            if (!video.getVideoSkuId().isEmpty()) {
                products.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(video.getVideoSkuId())
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
            }
        }

        // No ProductDetails are attached on this path, because Play is not queried here.
        if (Shared.isRunningOnEmulator) {

            Resources resources = getResources();
            String[] skuIdTable = resources.getStringArray(R.array.product_ids);
            String[] videoNames = resources.getStringArray(R.array.video_names);

            for (VideoModel video : videos) {
                // A video saved in the older Video format counts as purchased and downloaded. Its
                // local path is moved to the current format and the old record is deleted, so this
                // migration runs once per video.
                Video video1 = PreferenceHelper.getVideoV1(getContext(), video.getVideoId());
                if (video1 != null) {
                    video.setIsPurchased(true);
                    video.setIsDownloaded(true);
                    video.setLocalUrl(video1.getLocalUrl());
                    saveVideoFile(video);
                    PreferenceHelper.deleteVideoV1(getContext(), video1);
                } else if (video.getVideoType() != MediaType.audio) {
                    // product_ids and video_names are read as parallel arrays. If the SKU equals
                    // product_ids[2], the legacy file name is video_names[2] followed by ".mp4".
                    // The first check is public external storage, then the SD card. The loop stops
                    // at the first matching SKU whether or not a file was found.
                    int index = 0;
                    for (String skuId : skuIdTable) {
                        if (skuId.equals(video.getVideoSkuId())) {

                            String fileName = StorageHelper.getFileName(getContext(), Define.StorageType.PUBLIC_EXTERNAL_STORAGE_OLD, videoNames[index] + ".mp4");

                            if (fileName != null && StorageHelper.isExisted(fileName)) {
                                video.setIsDownloaded(true);
                                video.setLocalUrl(fileName);
                                saveVideoFile(video);
                                break;
                            } else if (StorageHelper.isExistedSDCard(getContext())) {
                                fileName = StorageHelper.getFileName(getContext(), Define.StorageType.SDCARD_OLD, videoNames[index] + ".mp4");
                                if (fileName != null && StorageHelper.isExisted(fileName)) {
                                    video.setIsDownloaded(true);
                                    video.setLocalUrl(fileName);
                                    saveVideoFile(video);
                                    break;
                                }
                            }
                            break;
                        }
                        index++;
                    }

                    // This check runs whether or not the legacy search found a file. A file under
                    // the current "<prefix><id>.m4v" name therefore sets localUrl last: first in
                    // internal memory, otherwise on the SD card.
                    String fileName = StorageHelper.getFileName(getContext(), Define.StorageType.INTERNAL_MEMORY, Define.FILE_PREFIX + video.getVideoId() + ".m4v");

                    if (fileName != null && StorageHelper.isExisted(fileName)) {
                        video.setIsDownloaded(true);
                        video.setLocalUrl(fileName);
                        saveVideoFile(video);
                    } else if (StorageHelper.isExistedSDCard(getContext())) {
                        fileName = StorageHelper.getFileName(getContext(), Define.StorageType.SDCARD, Define.FILE_PREFIX + video.getVideoId() + ".m4v");
                        if (fileName != null && StorageHelper.isExisted(fileName)) {
                            video.setIsDownloaded(true);
                            video.setLocalUrl(fileName);
                            saveVideoFile(video);
                        }
                    }
                } else {
                    // Audio items are only looked for as "<prefix><id>.mp3" in public external
                    // storage.
                    String fileName = StorageHelper.getFileName(getContext(), Define.StorageType.PUBLIC_EXTERNAL_STORAGE, Define.FILE_PREFIX + video.getVideoId() + ".mp3");

                    if (fileName != null && StorageHelper.isExisted(fileName)) {
                        video.setIsDownloaded(true);
                        video.setLocalUrl(fileName);
                        saveVideoFile(video);
                    }
                }
                // A videoFree value of 1 makes the video count as purchased without any billing
                // record.
                if (video.getVideoFree() == 1) {
                    video.setIsPurchased(true);
                }
            }

            // Server purchases are marked and the page is appended to Shared.videos before
            // isLoading is cleared, so a load-more event cannot start before the list has grown.
            syncPurchaseHistory(videos);
            isLoading = false;

            // The adapter update, the progress dialog and the refresh indicator are handled on the
            // UI thread. Nothing happens if the fragment has already left its activity.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setVideos(videos.size());
                        hideProgressDialog();
                        lytSwipeRefresh.setRefreshing(false);
                    }
                });
            }
        } else {
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();

            BillingClientHelper.shared(getActivity()).getProductDetails(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        if (queryProductDetailsResult != null && queryProductDetailsResult.getProductDetailsList() != null) {
                            // Appended to the list that getVideos cleared, so it holds only this
                            // page's details.
                            Shared.productsDetails.addAll(queryProductDetailsResult.getProductDetailsList());
                        }

                        Resources resources = getResources();
                        String[] skuIdTable = resources.getStringArray(R.array.product_ids);
                        String[] videoNames = resources.getStringArray(R.array.video_names);

                        for (VideoModel video : videos) {
                            // Each video gets the first ProductDetails whose product id equals its
                            // SKU id. A video with no match keeps no details and cannot start a
                            // purchase.
                            for (ProductDetails productDetails : Shared.productsDetails) {
                                if (video.getVideoSkuId().equals(productDetails.getProductId())) {
                                    video.setProductDetails(productDetails);
                                    break;
                                }
                            }

                            Video video1 = PreferenceHelper.getVideoV1(getContext(), video.getVideoId());
                            if (video1 != null) {
                                video.setIsPurchased(true);
                                video.setIsDownloaded(true);
                                video.setLocalUrl(video1.getLocalUrl());
                                saveVideoFile(video);
                                PreferenceHelper.deleteVideoV1(getContext(), video1);
                            } else if (video.getVideoType() != MediaType.audio) {
                                int index = 0;
                                for (String skuId : skuIdTable) {
                                    if (skuId.equals(video.getVideoSkuId())) {

                                        String fileName = StorageHelper.getFileName(getContext(), Define.StorageType.PUBLIC_EXTERNAL_STORAGE_OLD, videoNames[index] + ".mp4");

                                        if (fileName != null && StorageHelper.isExisted(fileName)) {
                                            video.setIsDownloaded(true);
                                            video.setLocalUrl(fileName);
                                            saveVideoFile(video);
                                            break;
                                        } else if (StorageHelper.isExistedSDCard(getContext())) {
                                            fileName = StorageHelper.getFileName(getContext(), Define.StorageType.SDCARD_OLD, videoNames[index] + ".mp4");
                                            if (fileName != null && StorageHelper.isExisted(fileName)) {
                                                video.setIsDownloaded(true);
                                                video.setLocalUrl(fileName);
                                                saveVideoFile(video);
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                    index++;
                                }

                                String fileName = StorageHelper.getFileName(getContext(), Define.StorageType.INTERNAL_MEMORY, Define.FILE_PREFIX + video.getVideoId() + ".m4v");

                                if (fileName != null && StorageHelper.isExisted(fileName)) {
                                    video.setIsDownloaded(true);
                                    video.setLocalUrl(fileName);
                                    saveVideoFile(video);
                                } else if (StorageHelper.isExistedSDCard(getContext())) {
                                    fileName = StorageHelper.getFileName(getContext(), Define.StorageType.SDCARD, Define.FILE_PREFIX + video.getVideoId() + ".m4v");
                                    if (fileName != null && StorageHelper.isExisted(fileName)) {
                                        video.setIsDownloaded(true);
                                        video.setLocalUrl(fileName);
                                        saveVideoFile(video);
                                    }
                                }
                            } else {
                                String fileName = StorageHelper.getFileName(getContext(), Define.StorageType.PUBLIC_EXTERNAL_STORAGE, Define.FILE_PREFIX + video.getVideoId() + ".mp3");

                                if (fileName != null && StorageHelper.isExisted(fileName)) {
                                    video.setIsDownloaded(true);
                                    video.setLocalUrl(fileName);
                                    saveVideoFile(video);
                                }
                            }
                            if (video.getVideoFree() == 1) {
                                video.setIsPurchased(true);
                            }
                        }

                        syncPurchaseHistory(videos);
                        isLoading = false;

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setVideos(videos.size());
                                    hideProgressDialog();
                                    lytSwipeRefresh.setRefreshing(false);
                                }
                            });
                        }
                    } else {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                    showErrorMessage(BillingClientHelper.shared(getActivity()).getError(billingResult.getResponseCode()), 2);
                                    lytSwipeRefresh.setRefreshing(false);
                                    isLoading = false;
                                    shouldLoadMore = false;
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Shared.currentUser must be set before this runs. The server's purchase records are stored
     * for syncPurchaseHistory, and then getVideos starts. The progress dialog is hidden right
     * away, even though getVideos is still running.
     */
    public void getPurchaseHistoryFromServer() {
        ServiceAPI.getInstance().getPurchaseHistory(Shared.currentUser.getUserId(), new ResponseCallback<PurchaseHistoryResponse>() {
            @Override
            public void onSuccess(PurchaseHistoryResponse response) {
                if (response.getResponseCode() == 401) {
                    PreferenceHelper.deleteUserEmail(getContext());
                    PreferenceHelper.deleteCurrentUser(getContext());
                    Shared.currentUser = null;
                    showErrorMessage("You've been off the trail for 30 days. Please log in again.", 2);
                    HomeActivity activity = (HomeActivity) getActivity();
                    activity.getMailAddress();
                    lytSwipeRefresh.setRefreshing(false);
                    hideProgressDialog();
                    // shouldLoadMore is left as it was, so after a new login getData can run again
                    // without a reset.
                    isLoading = false;
                } else {
                    Shared.purchasesFromServer = response.getPurchases();
                    getVideos();
                    hideProgressDialog();
                }
            }

            @Override
            public void onFailure(String error) {
                hideProgressDialog();
                showErrorMessage(error, 2);
                lytSwipeRefresh.setRefreshing(false);
                // isLoading is cleared so that a later refresh can run.
                isLoading = false;
            }
        });
    }

    /**
     * For each purchase record from the server, the first video in this page with the same video
     * id is marked purchased. The page is then appended to Shared.videos. For example, a record
     * for video id 12 marks the page's video 12; records for videos on other pages change nothing
     * here. Shared.purchasesFromServer must not be null.
     */
    public void syncPurchaseHistory(List<VideoModel> videos) {
        for (PurchaseHistoryModel purchaseHistoryModel : Shared.purchasesFromServer) {

            for (VideoModel videoModel : videos) {
                if (purchaseHistoryModel.getPurchaseVideoId().equals(videoModel.getVideoId())) {
                    videoModel.setIsPurchased(true);
                    break;
                }
            }
        }

        Shared.videos.addAll(videos);
    }

    /**
     * Tells the server which video the current user bought, then acknowledges the purchase with
     * Play when a token is present, as Play Billing requires for completed purchases. The
     * acknowledgement is asynchronous and its result is only logged; the redraw and the download
     * start without waiting for it.
     */
    public void syncPurchaseHistoryWithServer(VideoModel videoModel, String token) {

        ServiceAPI.getInstance().updatePurchaseResult(videoModel.getVideoId(), Shared.currentUser.getUserId(), new ResponseCallback<MessageResponse>() {
            @Override
            public void onSuccess(MessageResponse response) {

                // After a 401 the purchase is neither acknowledged nor downloaded; the user is
                // logged out instead.
                if (response.getResponseCode() == 401) {
                    PreferenceHelper.deleteUserEmail(getContext());
                    PreferenceHelper.deleteCurrentUser(getContext());
                    Shared.currentUser = null;
                    showErrorMessage("You've been off the trail for 30 days. Please log in again.", 2);
                    HomeActivity activity = (HomeActivity) getActivity();
                    activity.getMailAddress();
                    lytSwipeRefresh.setRefreshing(false);
                    hideProgressDialog();
                    return;
                }

                if (token != null) {
                    BillingClientHelper.shared(getActivity()).acknowledgePurchaseProduct(token, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Log.d("FragTrailStore", "Successfully acknowledged");
                            } else {
                                Log.e("FragTrailStore", BillingClientHelper.shared(getActivity()).getError(billingResult.getResponseCode()));
                            }
                        }
                    });
                }

                onDataChanged();

                onDownloadButtonClicked(videoModel);
            }

            @Override
            public void onFailure(String error) {
                hideProgressDialog();
                lytSwipeRefresh.setRefreshing(false);
                showErrorMessage(error, 2);
            }
        });
    }

    /**
     * Rebuilds storeVideos from Shared.videos, skipping downloaded entries, and reuses the same
     * list object on later calls.
     */
    public void getPurchasableVideo() {
        if (storeVideos == null) {
            storeVideos = new ArrayList<>();
        }
        storeVideos.clear();
        for (VideoModel videoModel : Shared.videos) {
            if (videoModel.getIsDownloaded()) {
                continue;
            }

            storeVideos.add(videoModel);
        }
    }


    /**
     * Resets paging and empties the shared list, so that the getData that follows a refresh passes
     * its shouldLoadMore check. The adapter is created here if needed, so the empty list is shown
     * at once.
     */
    public void clearPurchasableVideo() {

        shouldLoadMore = true;
        page = 1;
        Shared.videos.clear();

        if (storeVideoAdapter == null) {
            storeVideoAdapter = new StoreVideoAdapter(getContext(), Shared.videos, shouldLoadMore, this, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            lstContents.setLayoutManager(layoutManager);
            lstContents.setAdapter(storeVideoAdapter);
        }
        notifyDataChanged();
    }

    /**
     * Sends the current filter to FiltersActivity; the chosen filter comes back in
     * onActivityResult under request code 1211.
     */
    public void showFiltersActivity() {

        Intent intent = new Intent(getContext(), FiltersActivity.class);
        intent.putExtra("selectedFilter", selectedFilter);
        startActivityForResult(intent, 1211);
    }

    /**
     * The first call creates the adapter around Shared.videos. Later calls hand the adapter the
     * list and the paging flag and compare its item count before and after. When the count grows
     * from 20 to 40 with addedItems 20, only positions 20 to 39 are inserted; when addedItems is 0
     * or the count did not change, every row is redrawn.
     */
    public void setVideos(int addedItems) {
        if (storeVideoAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            lstContents.setLayoutManager(layoutManager);
            storeVideoAdapter = new StoreVideoAdapter(getContext(), Shared.videos, shouldLoadMore, this, this);
            lstContents.setAdapter(storeVideoAdapter);
        } else {
            int currentItemCount = storeVideoAdapter.getItemCount();
            storeVideoAdapter.setItems(Shared.videos, shouldLoadMore);
            int newItemCount = storeVideoAdapter.getItemCount();

            if (addedItems == 0 || currentItemCount == newItemCount) {
                storeVideoAdapter.notifyDataSetChanged();
            } else {
                storeVideoAdapter.notifyItemRangeInserted(currentItemCount, addedItems);
            }
        }
        showReviewAlert();
    }

    /**
     * Asks for a rating at most once per new app version, and never again after the user has
     * chosen to rate. On the first run the version is only saved; while the version matches the
     * saved one, nothing is shown. When they differ, the dialog is shown and the new version is
     * saved at once, whatever the user picks. For example, a saved "2.3.45" and a current "2.4.50"
     * show the prompt once and save "2.4.50".
     */
    public void showReviewAlert() {

        if (PreferenceHelper.isRated(getContext())) {
            return;
        }

        String appVersion;
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            appVersion = pInfo.versionName + "." + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        String previousAppVersion = PreferenceHelper.getPreviousAppVersion(getContext());
        if (previousAppVersion == null) {
            PreferenceHelper.saveAppVersion(getContext(), appVersion);
            return;
        } else if (previousAppVersion.equalsIgnoreCase(appVersion)) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());
        alert.setTitle(this.getString(R.string.rate_alert_title));
        alert.setMessage(this.getString(R.string.rate_alert_message));
        alert.setPositiveButton(this.getString(R.string.maybe_later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.setNegativeButton(this.getString(R.string.rate_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Opens the store app through the market scheme. If no activity handles that
                // scheme, the web page of the store listing is opened instead. Either way the app
                // is marked as rated.
                Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // To count with Play market backstack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                }
                PreferenceHelper.saveRated(getContext());
                dialog.dismiss();
            }
        });
        alert.create().show();

        PreferenceHelper.saveAppVersion(getContext(), appVersion);
    }
}
