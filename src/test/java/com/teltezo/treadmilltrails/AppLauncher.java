/*
 * Drives one end-to-end run by hand. Robolectric does not start activities on its own, so each
 * next screen is built from the intent the previous one started. Server answers are awaited with
 * AppTestBase.waitUntil, and results of other activities are fed back with receiveResult. The
 * class does not extend AppTestBase, so no shared state is reset and no server is started here.
 */
package com.teltezo.treadmilltrails;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltezo.treadmilltrails.activities.FiltersActivity;
import com.teltezo.treadmilltrails.activities.HomeActivity;
import com.teltezo.treadmilltrails.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

/**
 * Starts the app from its launcher under Robolectric, against the server that the system property
 * "treadmilltrails.server" names (by default this machine's stand-in server), and walks a user
 * through it: privacy policy, first-launch clip, Home, sign-in, the store's two pages, a filter
 * and the restore of a free trail. It prints each screen it reaches with the texts it shows.
 * The host's parts (the account chooser, the permission dialog, storage) answer as a device would.
 * Run it with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume. The privacy page shows because the preferences
        // start empty.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        print("Privacy policy", splash);

        Screens.tap(splash.getWindow().getDecorView(), "OK");
        Activity player = start(shadowOf(splash).getNextStartedActivity());
        print("First-launch clip", player);
        // No video plays under Robolectric, so the completion listener is fired by hand. Null is
        // enough because the activity's listener ignores its argument.
        shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);

        HomeActivity home = (HomeActivity) start(shadowOf(player).getNextStartedActivity());
        // Home asks for an email in a dialog, and the wait lets that dialog appear.
        AppTestBase.waitUntil(() -> Screens.dialog() != null);
        print("Home, asking for an email", home);

        Screens.tapInDialog("Yes");
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // Answers the account chooser that Home started with a chosen account name, as the picker
        // would.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "walker@example.com"));
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // The permission is granted first, then Home gets the grant result directly, as it would
        // after the system dialog.
        home.onRequestPermissionsResult(21, new String[]{Manifest.permission.READ_MEDIA_VIDEO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView store = home.findViewById(R.id.frag_trail_store).findViewById(R.id.lst_contents);
        // More than 20 rows means the store's first page has arrived from the server.
        AppTestBase.waitUntil(() -> store.getAdapter() != null && store.getAdapter().getItemCount() > 20);
        print("Trail Store, first page", home);

        store.scrollToPosition(store.getAdapter().getItemCount() - 1);
        // Scrolling to the last row loads the next page. The bounds accept any count from 22 to
        // 39.
        AppTestBase.waitUntil(() -> store.getAdapter().getItemCount() > 21 && store.getAdapter().getItemCount() < 40);
        store.scrollToPosition(store.getAdapter().getItemCount() - 1);
        shadowOf(getMainLooper()).idle();
        print("Trail Store, second page loaded (" + store.getAdapter().getItemCount() + " rows)", home);

        home.findViewById(R.id.iv_filter).performClick();
        Intent filtersIntent = shadowOf(home).getNextStartedActivity();
        FiltersActivity filters = (FiltersActivity) start(filtersIntent);
        AppTestBase.waitUntil(() -> Screens.screen(filters).contains("Mountains"));
        print("Filters", filters);
        Screens.tap(filters.getWindow().getDecorView(), "Mountains");
        // Advances the paused clock by one second, so work posted with a delay after the tap runs
        // before the result is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Hands FiltersActivity's result code and intent back to Home through the intent Home
        // started it with, so Home handles it as a finished FiltersActivity.
        shadowOf(home).receiveResult(filtersIntent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        AppTestBase.waitUntil(() -> store.getAdapter().getItemCount() == 5);
        print("Trail Store, Mountains only", home);

        // Gives the data directory StatFs figures of 100000 blocks, with 50000 free and available,
        // so storage queries during the restore get numbers as on a device.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        Screens.tap(home.getWindow().getDecorView(), "Restore");
        AppTestBase.waitUntil(() -> Screens.screen(home).contains("Delete"));
        print("Trail Store, the free trail restored", home);

        home.findViewById(R.id.lyt_my_trails).performClick();
        shadowOf(getMainLooper()).idle();
        print("My Trails", home);
    }

    private static Activity start(Intent intent) {
        try {
            // Resolves the class named in the intent's component. A ClassNotFoundException is
            // rethrown unchecked, which stops the test there.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(String step, Activity activity) {
        System.out.println("== " + step + ": " + activity.getClass().getSimpleName());
        System.out.println("   screen: " + Screens.screen(activity));
        // Dialog texts are printed only while a dialog is showing.
        if (Screens.dialog() != null) System.out.println("   dialog: " + Screens.dialogTexts());
    }
}
