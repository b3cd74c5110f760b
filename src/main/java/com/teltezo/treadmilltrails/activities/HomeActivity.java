/*
 * Runs the app's main screen, where four tab buttons choose which of four layout-declared
 * fragments is visible. The fragment list, current tab index and current child fragment manager
 * are kept in the static Shared state, which the fragments also read. onCreate registers the
 * fragments, starts the billing connection and then selects the trail store tab. Once billing
 * reports ready, initData either notifies the trail store fragment of a stored email or asks the
 * user to share one, which leads into getMailAddress and then the account chooser or a permission
 * request. The top bar also carries a language spinner that restarts the app on change, a Cast
 * route button, and info, filter and trademark actions.
 */
package com.teltezo.treadmilltrails.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.mediarouter.app.MediaRouteButton;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.teltezo.treadmilltrails.R;
import com.teltezo.treadmilltrails.adapters.LanguageSpinnerAdapter;
import com.teltezo.treadmilltrails.customs.CFTextView;
import com.teltezo.treadmilltrails.fragments.FragMusic;
import com.teltezo.treadmilltrails.fragments.FragTrailStore;
import com.teltezo.treadmilltrails.global.Define;
import com.teltezo.treadmilltrails.global.ScreenType;
import com.teltezo.treadmilltrails.global.Shared;
import com.teltezo.treadmilltrails.models.LanguageModel;
import com.teltezo.treadmilltrails.models.SimpleVideoModel;
import com.teltezo.treadmilltrails.utils.BillingClientHelper;
import com.teltezo.treadmilltrails.utils.DialogHelper;
import com.teltezo.treadmilltrails.utils.LanguageHelper;
import com.teltezo.treadmilltrails.utils.PreferenceHelper;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The View.OnClickListener here serves only the four tab layouts; the other top-bar views get
 * anonymous listeners that forward to the matching onXxxClicked method.
 */
public class HomeActivity
        extends BaseActivity
        implements View.OnClickListener
{
    /**
     * Keeps the "no account" prompt in getMailAddress from being shown twice. It is set when the
     * prompt opens and cleared by either of its buttons, and being static it is shared by every
     * instance of this activity in the process.
     */
    private static Boolean requestedAddAccount = false;

    /**
     * Must equal the number of entries in tabItems and Shared.fragments, since the loops in
     * initFragments and selectTabItem index both lists from 0 to TAB_COUNT - 1.
     */
    private static final int TAB_COUNT = 4;

    BillingClientHelper billingClientHelper;

    /**
     * Created on the first language tap; while it is null, the spinner has no adapter and no
     * selection listener yet.
     */
    private LanguageSpinnerAdapter languageSpinnerAdapter;

    // Casting
    CastContext castContext;
    SessionManager sessionManager;
    CastSession castSession;
    /**
     * A single instance, so that the object added in onCreate and onResume is the same one removed
     * in onPause; each of its callbacks only invalidates the options menu.
     */
    final SessionManagerListener sessionManagerListener = new SessionManagerListenerImpl();

    // UI
    ConstraintLayout appBar;
    ImageView ivInfo;
    ImageView ivFilter;
    CFTextView tvTitle;
    ImageView ivLanguage;
    Spinner languageSpinner;

    RelativeLayout lytTrademark;

    // Media route button
    MediaRouteButton mediaRouteButton;

    // bottom menu
    List<LinearLayout> tabItems;
    /**
     * When true, the next onItemSelected call is ignored; it is set right after the listener is
     * attached, so the selection event that follows setting the adapter does not count as a user
     * choice.
     */
    boolean    isFirstLoad = false;

    private final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Tool bar
        LinearLayout lytTrailStore = findViewById(R.id.lyt_trail_store);
        // The order of tabItems must follow the ScreenType ordinals, because selectTabItem and
        // onCreate pick tabs by ordinal and the same index is used for Shared.fragments.
        LinearLayout lytMyTrails   = findViewById(R.id.lyt_my_trails);
        LinearLayout lytMyMusic    = findViewById(R.id.lyt_my_music);
        LinearLayout lytAnswers    = findViewById(R.id.lyt_answers);
        tabItems = new ArrayList<>();
        tabItems.add(lytTrailStore);
        tabItems.add(lytMyTrails);
        tabItems.add(lytMyMusic);
        tabItems.add(lytAnswers);

        appBar    = findViewById(R.id.app_bar);
        ivInfo = findViewById(R.id.iv_info);
        ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInfoButtonClicked();
            }
        });
        ivFilter   = findViewById(R.id.iv_filter);
        ivFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterButtonClicked();
            }
        });

        tvTitle  = findViewById(R.id.tv_title);
        ivLanguage  = findViewById(R.id.iv_language);
        ivLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLanguageClicked();
            }
        });

        // Media route button
        mediaRouteButton = findViewById(R.id.media_route_button);

        languageSpinner = findViewById(R.id.sp_language);
        lytTrademark = findViewById(R.id.lyt_trademark);
        lytTrademark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTrademarkClicked();
            }
        });

        // All four tabs share this activity as listener and are told apart by view id in onClick.
        for(LinearLayout item:tabItems) {
            item.setOnClickListener(this);
        }

        // Init OneSignal
        OneSignal.initWithContext(this, ONESIGNAL_APP_ID);
        // Adds a user_device_type tag to the current push user just after the SDK is initialised
        // with this context.
        OneSignal.getUser().addTag("user_device_type", "1");

        // Must run before the tab click below and before any billing callback, since both
        // selectTabItem and initData read Shared.fragments.
        initFragments();

        // On an emulator this calls initData at once; otherwise initData waits for the billing
        // setup callback.
        bindWithGooglePlayService();

        // init data
        Shared.curTabIndex = -1;
        tabItems.get(ScreenType.TRAIL_STORE.ordinal()).callOnClick();

        Shared.iabServiceReady = false;
        Shared.emailReady = false;

        // media routage button
        try {
            // Cast setup can throw when the Cast framework cannot start on the device. The failure
            // is only logged, which leaves sessionManager null, and onResume and onPause check for
            // that.
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);
            castContext = CastContext.getSharedInstance(getApplicationContext());
            sessionManager = CastContext.getSharedInstance(getApplicationContext())
                    .getSessionManager();
            sessionManager.addSessionManagerListener(sessionManagerListener);
            // Keeps the route button shown even when no Cast devices are found; onClick still
            // hides it on every tab except My Trails.
            mediaRouteButton.setAlwaysVisible(true);

        } catch(Exception ex) {
            ex.printStackTrace();
        }

        // Handle insets for status bar and navigation bar
        View homeActivity = findViewById(R.id.homeActivity);
        // Applies the system bar heights as top and bottom margins of the root view. For example,
        // a 24 px status bar and a 48 px navigation bar give topMargin 24 and bottomMargin 48.
        // Layout params are only reassigned when a value differs, so an unchanged inset does not
        // trigger another layout pass, and returning CONSUMED stops the insets from reaching child
        // views.
        ViewCompat.setOnApplyWindowInsetsListener(homeActivity, (view, windowInsets) -> {
            int bottom = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            int top = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (mlp.topMargin != top || mlp.bottomMargin != bottom) {
                mlp.topMargin = top;
                mlp.bottomMargin = bottom;
                view.setLayoutParams(mlp);
            }
            return WindowInsetsCompat.CONSUMED;
        });
    }

    @Override
    protected void onResume()
    {
        // Picks up any session that started while paused and re-adds the listener that onPause
        // removed.
        if (sessionManager != null) {
            castSession = sessionManager.getCurrentCastSession();
            sessionManager.addSessionManagerListener(
                    sessionManagerListener);
        }

        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Pairs with the add in onResume, so no session callbacks reach this activity while it is
        // paused.
        if (sessionManager != null) {
            sessionManager.removeSessionManagerListener(
                    sessionManagerListener);
            castSession = null;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Ends the connection on the shared billing helper that bindWithGooglePlayService set up.
        BillingClientHelper.shared(this).disconnectService();
    }

    @Override
    public void onClick(View view)
    {
        // media routage button
        mediaRouteButton.setVisibility(View.INVISIBLE);

        // Each case selects the tab and then sets the title text, title colour and which top-bar
        // icons show. These title values are applied after the ones selectTabItem sets, so they
        // are the ones that stay.
        switch (view.getId())
        {
            case R.id.lyt_trail_store :
                selectTabItem(ScreenType.TRAIL_STORE.ordinal());
                tvTitle.setText(R.string.trail_store);

                // The getColor overload that takes a theme exists from API 23; older devices use
                // the one-argument form.
                if (Build.VERSION.SDK_INT >= 23)
                    tvTitle.setTextColor(getResources().getColor(R.color.colorSubTitleText, getTheme()));
                else
                    tvTitle.setTextColor(getResources().getColor(R.color.colorSubTitleText));

                ivInfo.setVisibility(View.VISIBLE);
                ivFilter.setVisibility(View.VISIBLE);
                // The trail store is the only tab that shows the filter and language buttons.
                ivLanguage.setVisibility(View.VISIBLE);

                break;

            case R.id.lyt_my_trails :
                selectTabItem(ScreenType.MY_TRAILS.ordinal());
                tvTitle.setText(R.string.my_trails);

                if (Build.VERSION.SDK_INT >= 23)
                    tvTitle.setTextColor(getResources().getColor(R.color.colorSubTitleText, getTheme()));
                else
                    tvTitle.setTextColor(getResources().getColor(R.color.colorSubTitleText));

                ivInfo.setVisibility(View.GONE);
                ivFilter.setVisibility(View.GONE);
                ivLanguage.setVisibility(View.GONE);

                // media routage button
                mediaRouteButton.setVisibility(View.VISIBLE);
                break;

            case R.id.lyt_my_music :
                selectTabItem(ScreenType.MY_MUSIC.ordinal());
                tvTitle.setText(R.string.my_music);

                if (Build.VERSION.SDK_INT >= 23)
                    tvTitle.setTextColor(getResources().getColor(R.color.colorOrangePink, getTheme()));
                else
                    tvTitle.setTextColor(getResources().getColor(R.color.colorOrangePink));

                ivInfo.setVisibility(View.VISIBLE);
                ivFilter.setVisibility(View.GONE);
                ivLanguage.setVisibility(View.GONE);
                break;

            case R.id.lyt_answers :
                selectTabItem(ScreenType.ANSWERS.ordinal());
                tvTitle.setText(R.string.answers);

                if (Build.VERSION.SDK_INT >= 23)
                    tvTitle.setTextColor(getResources().getColor(R.color.colorGray, getTheme()));
                else
                    tvTitle.setTextColor(getResources().getColor(R.color.colorGray));

                ivInfo.setVisibility(View.GONE);
                ivFilter.setVisibility(View.GONE);
                ivLanguage.setVisibility(View.GONE);
                break;
        }
    }

    void onInfoButtonClicked() {

        // Help text exists only for the trail store and music tabs; on the other tabs the info
        // button is hidden, so no other branch is needed.
        if (Shared.curTabIndex == ScreenType.TRAIL_STORE.ordinal()) {
            DialogHelper.showAlertWithOK(this, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.trail_store_help));
        } else if (Shared.curTabIndex == ScreenType.MY_MUSIC.ordinal()) {
            DialogHelper.showAlertWithOK(this, "Treadmill Trails",
                    getResources().getString(R.string.my_music_help));
        }
    }

    void onFilterButtonClicked() {

        // The instanceof check also rejects a null entry, so the tap does nothing unless the trail
        // store slot holds a FragTrailStore.
        if (Shared.fragments.get(ScreenType.TRAIL_STORE.ordinal()) instanceof FragTrailStore) {
            ((FragTrailStore)Shared.fragments.get(ScreenType.TRAIL_STORE.ordinal())).showFiltersActivity();
        }
    }

    /**
     * Marks which language entry is selected before the dropdown opens. A stored preference is
     * matched by its language field; with none stored, each entry's ISO 639 code is compared with
     * the language of the current resource locale. Only the first match is marked, and with no
     * match index_selected stays -1.
     */
    void onLanguageClicked() {

        LanguageModel language = PreferenceHelper.getLanguage(this);
        Boolean found = false;
        int index_selected = -1;

        if (language != null) {

            for(int index = 0; index < languages.size(); index ++) {
                LanguageModel model = languages.get(index);

                if (!found &&  model.getLanguage().equals(language.getLanguage())) {
                    model.setSelected(true);
                    found = true;
                    index_selected = index;
                } else
                    model.setSelected(false);
            }
        } else {

            for(int index = 0; index < languages.size(); index++) {
                LanguageModel model = languages.get(index);

                // Building a Locale from the ISO code sends both sides of the comparison through
                // Locale's normalisation of the language code. For example, with nothing stored, a
                // locale language of "fr" and entries coded "en" and "fr", entry 1 is selected.
                Locale local = new Locale(model.getIso639());

                if (!found &&  local.getLanguage().equals(LanguageHelper.getLocale(getResources()).getLanguage())) {
                    model.setSelected(true);
                    found = true;
                    index_selected = index;
                } else
                    model.setSelected(false);
            }
        }

        // select item
        if (languageSpinnerAdapter == null) {
            languageSpinnerAdapter = new LanguageSpinnerAdapter(this, languages);
            languageSpinner.setAdapter(languageSpinnerAdapter);
            languageSpinner.setPrompt("");
            languageSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView,
                                                   View selectedItemView, int position, long id)
                        {
                            // A real selection is saved first; then, after 300 ms, the locale is
                            // applied, a new HomeActivity is started in a fresh cleared task and
                            // the process exits. Because of the exit, every static field in Shared
                            // and in this class starts over under the new language.
                            if (!isFirstLoad) {
                                LanguageModel model = languages.get(position);
                                PreferenceHelper.saveLanguage(HomeActivity.this, model);

                                // Restart the app so the new locale takes effect
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        LanguageHelper.setLocale(HomeActivity.this);
                                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                        System.exit(0);
                                    }
                                }, 300);
                            }

                            isFirstLoad = false;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parentView)
                        {
                        }
                    });

            isFirstLoad = true;
        } else {

            languageSpinnerAdapter.setItems(languages);
            isFirstLoad = false;
        }

        // With no match, the spinner keeps whatever position it already had.
        if (index_selected > -1)
            languageSpinner.setSelection(index_selected);

        // Opens the spinner's dropdown from code, as if the spinner itself had been tapped.
        languageSpinner.performClick();
    }

    void onTrademarkClicked() {

        Intent intent = new Intent(this, MediaPlayerActivity.class);
        SimpleVideoModel videoModel = new SimpleVideoModel();
        // An android.resource URI lets the player open the bundled raw video by its resource id,
        // without copying it to storage.
        videoModel.setLocalUrl("android.resource://" + getPackageName() + "/" + R.raw.trademark);
        intent.putExtra("video", videoModel);
        // Tells the player that it was opened from the home screen.
        intent.putExtra("ScreenType", ScreenType.HOME.id());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 22 is the account chooser started in getMailAddress. It must stay apart from the
        // permission request codes in Define.
        if (requestCode == 22) {
            // A cancelled chooser returns no data or no account extra, so nothing is saved.
            // "authAccount" is the extra key under which the account chooser returns the chosen
            // account name, which is stored as the user's email before the trail store fragment is
            // notified.
            if (data != null) {
                if (data.hasExtra("authAccount")) {
                    String email = data.getStringExtra("authAccount");
                    if (email != null) {
                        PreferenceHelper.saveUserEmail(HomeActivity.this, email);
                        Shared.emailReady = true;
                        ((FragTrailStore)Shared.fragments.get(ScreenType.TRAIL_STORE.id())).onEmailAddressFetched();

                    }
                }
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode)
    {
        // The permission is checked again so that getMailAddress continues into reading accounts
        // rather than requesting the permission once more.
        if (requestCode == Define.REQUEST_GET_ACCOUNT_PERMISSION) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED)
                getMailAddress();
         }

        // Lets the trail store fragment carry on with whatever needed storage access.
        if (requestCode == Define.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION)
            ((FragTrailStore) Shared.fragments.get(ScreenType.TRAIL_STORE.id())).onExternalStoragePermissionGranted();
    }

    @Override
    public void onNoPermissionsGranted(int requestCode)
    {
        // Both known request codes get a dialog that offers to ask again; any other code is
        // ignored.
        if (requestCode == Define.REQUEST_GET_ACCOUNT_PERMISSION || requestCode == Define.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION)
            showRequestPermissionDialog(requestCode);
    }

    /**
     * Marks billing readiness and then runs initData. On an emulator billing is skipped and marked
     * ready straight away. Otherwise readiness waits for the setup callback, and a failed setup or
     * a disconnect only shows an error message. initData posts its work with runOnUiThread, so it
     * can be called from whichever thread delivers the billing callback.
     */
    public void bindWithGooglePlayService()
    {
        if (Shared.isRunningOnEmulator) {
            Shared.iabServiceReady = true;
            initData();
        } else {
            BillingClientHelper.shared(this).addBillingClientStateListener(this, new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready.
                        Shared.iabServiceReady = true;

                        initData();
                    } else {
                        // The helper turns the billing response code into the message text shown.
                        showErrorMessage(BillingClientHelper.shared(HomeActivity.this).getError(billingResult.getResponseCode()), 1);
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    showErrorMessage("Play Store service is not connected now - potentially transient state.", 1);
                }
            });
        }
    }

    // Filter button image
    public void updateFilterIcon(Boolean on) {

        // Switches between the on and off dot icons on the filter button.
        if (on) {
            ivFilter.setImageDrawable(AppCompatResources.getDrawable(this,R.drawable.ic_dots_on));
        } else {
            ivFilter.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_dots_off));
        }
    }

    // initialize fragments
    void initFragments()
    {
        // Slots 0 to 3 of Shared.fragments must follow the ScreenType ordinals and the order of
        // tabItems, since all three are indexed by the same tab number.
        FragmentManager fm = getSupportFragmentManager();
        Shared.fragments = new ArrayList<>();
        Shared.fragments.add(fm.findFragmentById(R.id.frag_trail_store));
        Shared.fragments.add(fm.findFragmentById(R.id.frag_my_trail));
        Shared.fragments.add(fm.findFragmentById(R.id.frag_music));
        Shared.fragments.add(fm.findFragmentById(R.id.frag_answers));

        // Starts at 1, so only the trail store stays visible. getView() is used directly, so each
        // fragment's view must already exist at this point in onCreate.
        for (int i = 1; i < TAB_COUNT; i ++) {
            Shared.fragments.get(i).getView().setVisibility(View.GONE);
        }

        Shared.curTabIndex = ScreenType.TRAIL_STORE.ordinal();
        // Nested screens opened inside a tab go through this child manager; selectTabItem swaps it
        // whenever the tab changes.
        Shared.curFragmentManager = Shared.fragments.get(ScreenType.TRAIL_STORE.ordinal()).getChildFragmentManager();

    }

    /**
     * Switches the visible fragment and records the new tab. It returns early when the index is
     * already current, so tapping the active tab changes nothing here. It sets the title and info
     * button for the tab type, hides every fragment and resets every tab's background, then shows
     * the chosen one. For example, going from tab 0 to tab 2 leaves only fragment 2 visible with
     * tab 2 lit. The My Music tab reloads its data every time it is selected.
     */
    public void selectTabItem(int index)
    {
        if (index == Shared.curTabIndex)
            return;

        ScreenType type = ScreenType.fromId(index);
        switch (type) {
            case TRAIL_STORE:
                tvTitle.setText(R.string.the_trail_store);

                if (Build.VERSION.SDK_INT >= 23)
                    tvTitle.setTextColor(getResources().getColor(R.color.colorSubTitleText, getTheme()));
                else
                    tvTitle.setTextColor(getResources().getColor(R.color.colorSubTitleText));

                ivInfo.setVisibility(View.VISIBLE);
                break;

            case MY_TRAILS:
                tvTitle.setText(R.string.my_trails);

                if (Build.VERSION.SDK_INT >= 23)
                    tvTitle.setTextColor(getResources().getColor(R.color.colorSubTitleText, getTheme()));
                else
                    tvTitle.setTextColor(getResources().getColor(R.color.colorSubTitleText));

                ivInfo.setVisibility(View.GONE);
                break;

            case MY_MUSIC:
                tvTitle.setText(R.string.my_music);

                if (Build.VERSION.SDK_INT >= 23)
                    tvTitle.setTextColor(getResources().getColor(R.color.colorOrangePink, getTheme()));
                else
                    tvTitle.setTextColor(getResources().getColor(R.color.colorOrangePink));

                ivInfo.setVisibility(View.VISIBLE);

                if (Shared.fragments.get(ScreenType.MY_MUSIC.id()) instanceof FragMusic) {
                    ((FragMusic)Shared.fragments.get(ScreenType.MY_MUSIC.id())).initData();
                }
                break;

            case ANSWERS:
                tvTitle.setText(R.string.tab_answers);

                if (Build.VERSION.SDK_INT >= 23)
                    tvTitle.setTextColor(getResources().getColor(R.color.colorGray, getTheme()));
                else
                    tvTitle.setTextColor(getResources().getColor(R.color.colorGray));

                ivInfo.setVisibility(View.GONE);
                break;
        }

        for (int i =0; i < TAB_COUNT; i++) {
            Shared.fragments.get(i).getView().setVisibility(View.GONE);
            tabItems.get(i).setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        Shared.fragments.get(index).getView().setVisibility(View.VISIBLE);
        tabItems.get(index).setBackgroundColor(getResources().getColor(R.color.colorPrimaryLight));

        // Shared is updated before the back stack is cleared, so clearBackStack acts on the newly
        // selected tab's child manager.
        Shared.curTabIndex = index;
        Shared.curFragmentManager = Shared.fragments.get(index).getChildFragmentManager();

        clearBackStack(Shared.curFragmentManager);

        try {
            List<Fragment> fragments = Shared.curFragmentManager.getFragments();

            // Resume the topmost fragment of the selected tab
            for(int i = fragments.size() - 1; i >= 0; i--) {
                Fragment frag = fragments.get(i);

                if (frag != null) {
                    frag.onResume();
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Offers to ask for the denied permission again; the dialog has only an Allow button. For
     * storage, the permission depends on the API level: up to 29 it is WRITE_EXTERNAL_STORAGE, 30
     * to 32 READ_EXTERNAL_STORAGE, and 33 and up READ_MEDIA_VIDEO. All three use the same request
     * code, so onPermissionsGranted handles them alike. HomeActivity.super reaches BaseActivity's
     * requestAppPermissions from inside the anonymous listener.
     */
    private void showRequestPermissionDialog(int requestCode)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getResources().getString(R.string.app_name));
        alertDialog.setMessage(getResources().getString(R.string.request_permissions));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Allow",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (requestCode == Define.REQUEST_GET_ACCOUNT_PERMISSION) {
                            HomeActivity.super.requestAppPermissions(new
                                            String[]{Manifest.permission.GET_ACCOUNTS},
                                    R.string.runtime_permissions, Define.REQUEST_GET_ACCOUNT_PERMISSION);
                        } else if (requestCode == Define.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION) {
                            if (Build.VERSION.SDK_INT <= 29) {
                                HomeActivity.super.requestAppPermissions(new
                                                String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        R.string.runtime_permissions, Define.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
                            } else if (Build.VERSION.SDK_INT <= 32) {
                                HomeActivity.super.requestAppPermissions(new
                                                String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        R.string.runtime_permissions, Define.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
                            } else {
                                HomeActivity.super.requestAppPermissions(new
                                                String[]{Manifest.permission.READ_MEDIA_VIDEO},
                                        R.string.runtime_permissions, Define.REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION);
                            }
                        }
                    }
                });
        alertDialog.show();
    }

    /**
     * Asks whether the email may be used. Because the dialog cannot be cancelled, the user must
     * press Yes, which starts getMailAddress, or No, which only closes it.
     */
    public void confirmMailAddressUsage()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.email_usage_message));

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                getMailAddress();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);

        Log.d("HomeActivity","Before show");
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null)
            alertDialog.show();
        Log.d("HomeActivity", "After show");
    }

    /**
     * Obtains a Google account name to store as the user's email. From API 26 the system account
     * chooser is used, limited to "com.google" accounts, and its result arrives in
     * onActivityResult with code 22. Below 26 the accounts are read directly, which requires
     * GET_ACCOUNTS, and an app-built dialog lists them.
     */
    public void getMailAddress()
    {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        if (Build.VERSION.SDK_INT >= 26) {
            Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                    "Please choose an account to restore videos.",
                    null, null, null);
            startActivityForResult(intent, 22);
        } else {
            // Without the permission, the request is made and this call ends. The flow resumes in
            // onPermissionsGranted with REQUEST_GET_ACCOUNT_PERMISSION.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                super.requestAppPermissions(new
                                String[]{Manifest.permission.GET_ACCOUNTS},
                        R.string.runtime_permissions, Define.REQUEST_GET_ACCOUNT_PERMISSION);
                return;
            }

            AccountManager accountManager= AccountManager.get(this.getApplicationContext());
            final Account[] accounts= accountManager.getAccountsByType("com.google");

            // If the prompt is already pending, an empty account list falls through to the else
            // branch, whose dialog then lists only Close.
            if (accounts.length == 0 && !requestedAddAccount) {
                requestedAddAccount = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("You have no google account on your device. Do you want add one now?");
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestedAddAccount = false;
                        dialog.cancel();
                    }
                });

                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestedAddAccount = false;
                        // Launches the app with this package when one is installed. Otherwise it
                        // opens this app's own store listing through a market: URI, and falls back
                        // to the web store URL when no activity handles market: links.
                        String packageName = "com.google.android.gm";
                        PackageManager pm = getPackageManager();
                        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                        if (launchIntent != null)
                            startActivity(launchIntent);
                        else {
                            packageName = HomeActivity.this.getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id="
                                                + packageName)));
                            } catch (ActivityNotFoundException anfe) {
                                anfe.printStackTrace();
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id="
                                                + packageName)));
                            }
                        }
                    }
                });

                builder.setCancelable(false);

                builder.create().show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Please choose an account to restore videos.");

                int count = 0;
                for (Account account : accounts)
                    if (emailPattern.matcher(account.name).matches())
                        count++;

                CharSequence[] buttons = new CharSequence[count + 1];

                int index = 0;
                for (Account account : accounts)
                    if (emailPattern.matcher(account.name).matches())
                        buttons[index++] = account.name;

                final int closeButtonIndex = buttons.length - 1;
                buttons[index] = "Close";

                builder.setItems(buttons, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == closeButtonIndex) {
                            dialog.cancel();
                        } else {
                            // Any index other than the last is an email slot, so the chosen name
                            // is saved and passed on just as in the API 26+ path.
                            PreferenceHelper.saveUserEmail(HomeActivity.this, buttons[which].toString());
                            Shared.emailReady = true;
                            ((FragTrailStore)Shared.fragments.get(ScreenType.TRAIL_STORE.id())).onEmailAddressFetched();
                        }
                    }
                });

                builder.create().show();
            }
        }
    }

    /**
     * Does nothing until billing is ready. A stored email goes straight to the trail store
     * fragment. With no stored email and emailReady false, the user is asked for consent;
     * otherwise the fragment is notified. The work runs on the UI thread because the billing
     * callback may call this method from another thread.
     */
    private void initData()
    {
        if (!Shared.iabServiceReady)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PreferenceHelper.getUserEmail(HomeActivity.this) != null && Shared.iabServiceReady)
                    ((FragTrailStore)Shared.fragments.get(ScreenType.TRAIL_STORE.id())).onEmailAddressFetched();
                else if (Shared.iabServiceReady && !Shared.emailReady) {
                    confirmMailAddressUsage();
                } else
                    ((FragTrailStore)Shared.fragments.get(ScreenType.TRAIL_STORE.id())).onEmailAddressFetched();
            }
        });
    }

    // Disable back button
    @Override
    public void onBackPressed()
    {
    }

    /**
     * Every session state change, from starting to suspended, invalidates the options menu so that
     * it is rebuilt for the new Cast state.
     */
    class SessionManagerListenerImpl implements SessionManagerListener
    {
        @Override
        public void onSessionStarted(Session session, String sessionId) {
            invalidateOptionsMenu();
        }
        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            invalidateOptionsMenu();
        }
        @Override
        public void onSessionEnded(Session session, int error) {
            invalidateOptionsMenu();
        }
        @Override
        public void onSessionStarting(Session session) {
            invalidateOptionsMenu();
        }
        @Override
        public void onSessionStartFailed(Session session, int error) {
            invalidateOptionsMenu();
        }
        @Override
        public void onSessionEnding(Session session) {
            invalidateOptionsMenu();
        }
        @Override
        public void onSessionResuming(Session session, String sessionId) {
            invalidateOptionsMenu();
        }
        @Override
        public void onSessionResumeFailed(Session session, int error) {
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Field initialisers run when the object is constructed, before onCreate, so the list is ready
     * for onLanguageClicked. The same model objects are shared with the spinner adapter and have
     * their selected flags changed in place.
     */
    List<LanguageModel> languages = LanguageModel.all();
}
