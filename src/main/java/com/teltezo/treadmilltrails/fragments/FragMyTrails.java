/*
 * Lists the trail videos the user has downloaded and plays one when it is tapped. The list is
 * built from locally saved video records. When the network state is 2, the server's video pages
 * are fetched instead, and only videos whose id matches a downloaded local record are kept, with
 * the local file path copied in. myVideos is the list the adapter shows, and setVideos pushes it
 * to the adapter after every change. An activity-scoped event bus adds or removes rows as videos
 * are downloaded or deleted elsewhere, and asks for an in-app review when playback completes.
 */
package com.teltezo.treadmilltrails.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltezo.treadmilltrails.R;
import com.teltezo.treadmilltrails.activities.HomeActivity;
import com.teltezo.treadmilltrails.activities.MediaPlayerActivity;
import com.teltezo.treadmilltrails.adapters.MyTrailsAdapter;
import com.teltezo.treadmilltrails.api.NetworkService;
import com.teltezo.treadmilltrails.api.ResponseCallback;
import com.teltezo.treadmilltrails.api.ServiceAPI;
import com.teltezo.treadmilltrails.api.VideoResponse;
import com.teltezo.treadmilltrails.callbacks.DataChangeListener;
import com.teltezo.treadmilltrails.callbacks.ItemClickListener;
import com.teltezo.treadmilltrails.callbacks.LoadMoreViewListener;
import com.teltezo.treadmilltrails.global.Define;
import com.teltezo.treadmilltrails.global.MediaType;
import com.teltezo.treadmilltrails.global.MusicType;
import com.teltezo.treadmilltrails.global.ScreenType;
import com.teltezo.treadmilltrails.global.Shared;
import com.teltezo.treadmilltrails.models.EventBusLiveDataModel;
import com.teltezo.treadmilltrails.models.EventBusViewModel;
import com.teltezo.treadmilltrails.models.SimpleVideoModel;
import com.teltezo.treadmilltrails.models.Video;
import com.teltezo.treadmilltrails.models.VideoModel;
import com.teltezo.treadmilltrails.utils.PreferenceHelper;
import com.teltezo.treadmilltrails.utils.SingletonEventBusViewModelFactory;
import com.teltezo.treadmilltrails.utils.StorageHelper;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own item-click, data-change and load-more listener. The list fields and paging flags
 * below are shared by the network callback, the event-bus observer and the swipe refresh.
 */
public class FragMyTrails extends BaseFragment implements ItemClickListener, DataChangeListener, LoadMoreViewListener {
    /**
     * Kept across view recreation so the list and adapter survive; onDestroyView detaches it from
     * its old parent so onCreateView can return it again.
     */
    private View rootView;
    RecyclerView lstContents;
    SwipeRefreshLayout lytSwipeRefresh;
    /**
     * The rows handed to the adapter: rebuilt by initControls, extended page by page in getVideos
     * and patched by the event-bus observer.
     */
    private ArrayList<VideoModel> myVideos = new ArrayList<>();
    /**
     * Non-audio video records read from preferences and sorted; used as the offline list and as
     * the filter for server results.
     */
    private ArrayList<VideoModel> localVideos = new ArrayList<>();

    private MyTrailsAdapter myTrailsAdapter;

    /**
     * currentPage starts at 0 and is raised before each fetch, so the first request asks for page
     * 1; perPage also decides whether another page may exist.
     */
    private int currentPage = 0, perPage = 20;
    /**
     * isLoading blocks a second fetch while one is in flight; shouldLoadMore turns false after a
     * short page, an empty local list, a 401 or a failure.
     */
    private Boolean shouldLoadMore = true, isLoading = false;

    private EventBusViewModel<Object> eventBus;
    private Observer<Object> observer;
    private SingletonEventBusViewModelFactory factory;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views, listeners and the observer are built only on the first call; later calls reuse
        // rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_my_trail, container, false);
            lstContents = rootView.findViewById(R.id.lst_contents);

            lytSwipeRefresh = rootView.findViewById(R.id.lyt_swipe_refresh);
            lytSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull to refresh rebuilds the list from scratch, the same as a new view
                    // does.
                    initControls();
                }
            });

            lytSwipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);

            if (getActivity() != null) {
                // The singleton factory and the activity scope give every fragment of that
                // activity one shared event-bus instance.
                factory = SingletonEventBusViewModelFactory.getInstance(EventBusViewModel.newInstance());
                eventBus = new ViewModelProvider(getActivity(), factory).get(EventBusViewModel.class);

                observer = new Observer<Object>() {
                    public void onChanged(Object object) {
                        if (object instanceof EventBusLiveDataModel) {
                            EventBusLiveDataModel eventBusLiveDataModel = (EventBusLiveDataModel) object;
                            switch (eventBusLiveDataModel.getType()) {
                                case downloadedVideo:
                                    if (eventBusLiveDataModel.getData() instanceof VideoModel) {
                                        VideoModel videoModel = (VideoModel) eventBusLiveDataModel.getData();
                                        // Audio downloads are ignored; only video rows belong in
                                        // this list.
                                        if (videoModel.getVideoType() == MediaType.audio) {
                                            break;
                                        }
                                        // Local records are re-read so the new download also joins
                                        // the filter used by later page fetches; the row is
                                        // appended and the list resorted, which needs a full
                                        // redraw.
                                        getLocalVideos();
                                        myVideos.add(videoModel);
                                        Collections.sort(myVideos);

                                        setVideos(0);
                                    }
                                    break;
                                case deletedVideo:
                                    if (eventBusLiveDataModel.getData() instanceof VideoModel) {
                                        VideoModel videoModel = (VideoModel) eventBusLiveDataModel.getData();
                                        // Only the first row with a matching id is removed; -1
                                        // means the video is not listed and nothing is redrawn.
                                        int deletedIndex = -1;
                                        for (int i = 0; i < myVideos.size(); i++) {
                                            if (myVideos.get(i).getVideoId().equals(videoModel.getVideoId())) {
                                                deletedIndex = i;
                                                break;
                                            }
                                        }

                                        if (deletedIndex >= 0) {
                                            myVideos.remove(deletedIndex);
                                            setVideos(0);
                                        }
                                    }
                                    break;
                                case completedVideoPlayback:
                                    // Asks Google Play for an in-app review after a finished
                                    // playback; launching the flow needs the activity, hence both
                                    // checks, and either outcome is only logged.
                                    if (getContext() != null && getActivity() != null) {
                                        final ReviewManager manager = ReviewManagerFactory.create(getContext());
                                        Task<ReviewInfo> request = manager.requestReviewFlow();
                                        request.addOnCompleteListener(task -> {
                                            if (task.isSuccessful()) {
                                                // We can get the ReviewInfo object
                                                ReviewInfo reviewInfo = task.getResult();
                                                Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
                                                flow.addOnCompleteListener(task1 -> {
                                                    // The flow has finished
                                                    Log.i("FragMyTrails", "Finished the app review process");
                                                });
                                            } else {
                                                Log.i("FragMyTrails", "Error on getting the ReviewInfo object");
                                            }
                                        });
                                    }
                                    break;
                            }
                        }
                    }
                };
            }
        }

        // Observing with the view lifecycle owner ties the subscription to the current view, so
        // each new view subscribes again; eventBus is only assigned if an activity was present on
        // the first creation.
        eventBus.getEventBusValue().observe(getViewLifecycleOwner(), observer);

        // Runs on every view creation, so coming back to this screen rebuilds the list.
        initControls();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle(ScreenType.MY_TRAILS, "MY Trails");

        notifyDataChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Needed because rootView is reused: a view still attached to its old container cannot be
        // added to a new one.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public void onPlayButtonClicked(VideoModel videoModel) {

        // A record whose file is gone is purged before any playback is tried; the message differs
        // when the path is on SD card storage, where the card may just be removed.
        if (!StorageHelper.isExisted(videoModel.getLocalUrl())) {
            if (StorageHelper.getStorageType(videoModel.getLocalUrl()) == Define.StorageType.SDCARD) {
                showErrorMessage("SD card is missing. \nPlease insert or download the video again.", 2);
                deleteNotExistedFile(videoModel);
            } else {
                deleteNotExistedFile(videoModel);
                showErrorMessage("Please download this video file again.", 1);
            }
            return;
        }

        // The music setting decides which warning appears below and is also passed to the player.
        MusicType type = PreferenceHelper.getMusicSetting(getContext());

        if (type != null) {
            switch (type) {
                case trail:
                    // With trail music selected but none chosen, the dialog is shown yet playback
                    // still goes ahead; OK switches to the My Music tab.
                    if (Shared.currentTrailMusic == null) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                        alertDialog.setTitle(getResources().getString(R.string.app_name));
                        alertDialog.setMessage("You’re set for “My Trail Music”, but you haven’t chosen anything. Please select a trail music; Unless you really want to watch your video in silence.");
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((HomeActivity) getContext()).selectTabItem(ScreenType.MY_MUSIC.ordinal());
                                    }
                                });
                        alertDialog.show();
                    }
                    break;

                case mine:
                    try {
                        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                        // If no other app is playing music, the user is sent to pick some, and the
                        // return cancels playback.
                        if (!am.isMusicActive()) {
                            AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                            alertDialog.setTitle(getResources().getString(R.string.app_name));
                            alertDialog.setMessage("You’re set for “My Music”, but you haven’t chosen anything. Please play some music; or, reset the switch to “Trail Narration & Happy Trails Rhythm Section”. Unless you really want to watch your video in silence.");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((HomeActivity) getContext()).selectTabItem(ScreenType.MY_MUSIC.ordinal());
                                        }
                                    });
                            alertDialog.show();

                            return;
                        }
                    } catch (NullPointerException ex) {
                        // A null context or AudioManager lands here, and playback continues as if
                        // the check had passed.
                        ex.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }

        // With a connected cast session the video plays on the cast device instead, streamed from
        // the remote video URL rather than the downloaded file.
        try {
            if (getContext() != null) {
                CastContext castContext = CastContext.getSharedInstance(getContext());
                CastSession castSession = castContext.getSessionManager().getCurrentCastSession();

                // With no current session this dereference throws; the catch below logs it and
                // playback falls through to the local player.
                if (castSession.isConnected()) {

                    MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                    movieMetadata.putString(MediaMetadata.KEY_TITLE, videoModel.getVideoTitle());
                    movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, videoModel.getVideoDescription());
                    MediaInfo mediaInfo = new MediaInfo.Builder(videoModel.getVideoUrl())
                            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                            .setContentType("videos/mp4")
                            .setMetadata(movieMetadata)
                            .setStreamDuration(0)
                            .build();

                    RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
                    remoteMediaClient.load(mediaInfo, new MediaLoadOptions.Builder()
                            .setAutoplay(true)
                            .setPlayPosition(0)
                            .build());

                    // Returning here keeps the local player from starting as well.
                    return;
                }
            }
        }  catch (Exception ex) {
            if (ex.getMessage() != null)
                Log.e("FragMyTrails", ex.getMessage());
        }

        // Marks this as normal playback; the privacy screen sets it true only for the first-launch
        // clip.
        Shared.firstLoad = false;
        Intent intent = new Intent(getContext(), MediaPlayerActivity.class);
        // The player receives a SimpleVideoModel built from the row, plus the screen id and, when
        // set, the music type id.
        SimpleVideoModel video = new SimpleVideoModel(videoModel);

        intent.putExtra("video", video);
        intent.putExtra("ScreenType", ScreenType.MY_TRAILS.id());
        if (type != null) {
            intent.putExtra("MusicType", type.id());
        }

        startActivity(intent);
    }

    public void onLoadMoreViewViewed() {
        // Guards against overlapping requests and against paging past the last page.
        if (isLoading || !shouldLoadMore)
            return;

        isLoading = true;
        // For example, from the initial 0 the first call fetches page 1 and the next call page 2.
        currentPage ++;

        getVideos();
    }

    public void getLocalVideos() {
        if (localVideos == null) {
            localVideos = new ArrayList<>();
        }

        localVideos.clear();

        // Saved downloads are keyed by the strings "1" up to the highest id issued; ids with no
        // record read as null and are skipped, as are audio records.
        int maxId = PreferenceHelper.getDownloadedVideosMaxId(getContext());
        for (int i = 1; i <= maxId; i++) {
            VideoModel model = PreferenceHelper.getVideo(getContext(), String.valueOf(i));
            if (model != null && model.getVideoType() != MediaType.audio) {
                localVideos.add(model);
            }
        }

        // Sorted with VideoModel's own ordering, the same one the event-bus inserts use.
        Collections.sort(localVideos);
    }

    private void initControls() {
        getLocalVideos();
        myVideos.clear();
        // State 2 resets paging so the server list starts over. The fetch itself happens in
        // onLoadMoreViewViewed, whose first call raises currentPage to 1, and the refresh spinner
        // stays until that request answers.
        if (NetworkService.shared().lastNetworkState == 2) {
            currentPage = 0;
            shouldLoadMore = true;
            isLoading = false;
        } else {
            // In any other state the locally saved records are shown as they are, and the spinner
            // stops at once.
            myVideos.addAll(localVideos);
            lytSwipeRefresh.setRefreshing(false);
        }

        // A size of 0 asks setVideos for a full redraw.
        setVideos(0);
    }

    private void deleteNotExistedFile(VideoModel videoModel) {
        // Both the older Video record and the current VideoModel record for this id are removed.
        Video oldVideo = PreferenceHelper.getVideoV1(getContext(), videoModel.getVideoId());
        if (oldVideo != null) {
            PreferenceHelper.deleteVideoV1(getContext(), oldVideo);
        }

        PreferenceHelper.deleteVideo(getContext(), videoModel.getVideoId());

        // Matching entries in the shared catalogue are marked as not downloaded, with an empty
        // local URL.
        for (VideoModel model : Shared.videos) {
            if (videoModel.getVideoId().equals(model.getVideoId())) {
                model.setIsDownloaded(false);
                model.setLocalUrl("");
            }
        }

        notifyDataChanged();
    }

    private void setVideos(int size) {
        // The first call creates the layout manager and the adapter around myVideos; later calls
        // hand the list over again.
        if (myTrailsAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            lstContents.setLayoutManager(layoutManager);

            myTrailsAdapter = new MyTrailsAdapter(getContext(), myVideos, shouldLoadMore, this, this);
            lstContents.setAdapter(myTrailsAdapter);

        } else {
            // The count is read before setItems, so it is where the appended rows begin: with 20
            // rows shown and a size of 5, an insert of 5 at position 20 is signalled. A size of 0
            // means a full redraw, used after removals, resorting or replacement.
            int currentPosition = myTrailsAdapter.getItemCount();
            myTrailsAdapter.setItems(myVideos, shouldLoadMore);
            if (size == 0) {
                myTrailsAdapter.notifyDataSetChanged();
            } else {
                myTrailsAdapter.notifyItemRangeInserted(currentPosition, size);
            }
        }
    }

    private void getVideos() {
        ServiceAPI.getInstance().getVideos(currentPage, perPage, new ResponseCallback<VideoResponse>() {
            @Override
            public void onSuccess(VideoResponse videoResponse) {
                // Both flags are cleared first, so every exit below, including a 401 or a null
                // video list, leaves paging stopped unless a full page turns it back on.
                shouldLoadMore = false;
                isLoading = false;
                lytSwipeRefresh.setRefreshing(false);
                hideProgressDialog();

                // A 401 response wipes the stored email and user, shows the expiry message and
                // asks HomeActivity for the mail address again.
                if (videoResponse.getResponseCode() == 401) {
                    PreferenceHelper.deleteUserEmail(getContext());

                    PreferenceHelper.deleteCurrentUser(getContext());
                    Shared.currentUser = null;

                    showErrorMessage("You've been off the trail for 30 days. Please log in again.", 2);

                    ((HomeActivity) getActivity()).getMailAddress();

                    return;
                }

                if (videoResponse.getVideos() != null) {
                    // A full page implies there may be another: 20 videos with perPage 20 keep
                    // paging on, while 13 end it.
                    shouldLoadMore = videoResponse.getVideos().size() == perPage;

                    // Page 1 is the first server page after a reset, so earlier rows are dropped
                    // before the list is filled.
                    if (currentPage == 1) {
                        myVideos.clear();
                    }

                    // With no local downloads no server video can match, so paging stops and the
                    // list is redrawn.
                    if (localVideos == null || localVideos.isEmpty()) {
                        shouldLoadMore = false;

                        setVideos(0);
                    } else {
                        VideoModel videoModel;
                        VideoModel localVideoModel;
                        List<VideoModel> docVideos = new ArrayList<>();

                        // Keeps only server videos that match a downloaded local record by id,
                        // giving each that record's local path; the nested loop costs response
                        // size times local size.
                        for (int i = 0;i < videoResponse.getVideos().size(); i++) {
                            videoModel = videoResponse.getVideos().get(i);
                            for (int j = 0; j < localVideos.size(); j++) {
                                localVideoModel = localVideos.get(j);
                                if (localVideoModel.getVideoId().equals(videoModel.getVideoId())
                                        && localVideoModel.getIsDownloaded()) {
                                    videoModel.setLocalUrl(localVideoModel.getLocalUrl());
                                    docVideos.add(videoModel);

                                    break;
                                }
                            }
                        }

                        myVideos.addAll(docVideos);
                        // The first page replaced the list, so it is redrawn whole.
                        setVideos(currentPage == 1 ? 0 : docVideos.size());
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // A failure stops paging until the next refresh and redraws the rows already held.
                isLoading = false;
                shouldLoadMore = false;

                hideProgressDialog();
                showErrorMessage(getString(R.string.no_network_connection), 3);
                lytSwipeRefresh.setRefreshing(false);

                setVideos(0);
            }
        });
    }

    @Override
    public void onExternalStoragePermissionGranted() {

    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public void onEmailAddressFetched() {

    }
}
