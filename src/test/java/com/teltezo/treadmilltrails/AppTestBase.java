/*
 * Base class for app tests. One TrailServer, serving from stubs/server, is started per test run,
 * and a @Before points the app at it and resets static state, leftover files and the event bus.
 * The @After waits until no OkHttp call of ServiceAPI is running, so answers don't spill into the
 * next test. Helpers open a signed-in Home and turn the main looper while the server's threads
 * answer.
 */
package com.teltezo.treadmilltrails;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.teltezo.treadmilltrails.activities.HomeActivity;
import com.teltezo.treadmilltrails.api.ServiceAPI;
import com.teltezo.treadmilltrails.global.Shared;
import com.teltezo.treadmilltrails.models.EventBusViewModel;
import com.teltezo.treadmilltrails.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import trailserver.TrailServer;

/** Starts the stand-in server once and gives each test the app's shared state as on a fresh start. */
public abstract class AppTestBase {
    static TrailServer server;
    private static int users;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            // Port 0 leaves the choice of port to the server, and resetSharedState reads the real
            // one back with getPort. The static null check keeps one server across all test
            // classes.
            server = new TrailServer(0, Paths.get("stubs/server"));
        }
    }

    @Before
    public void resetSharedState() {
        // ServiceConfigs.getBaseUrl reads this property on each call, so setting it once per test
        // is enough.
        System.setProperty("treadmilltrails.server", "http://localhost:" + server.getPort() + "/");
        // Shared's static fields outlive each test, so they are put back as on a fresh launch:
        // firstLoad true, no user and no trail music.
        Shared.videos.clear();
        Shared.productsDetails.clear();
        Shared.purchasesFromServer.clear();
        Shared.fragments = null;
        Shared.currentUser = null;
        Shared.currentTrailMusic = null;
        Shared.emailReady = false;
        Shared.iabServiceReady = false;
        Shared.curTabIndex = 0;
        Shared.firstLoad = true;
        // Clears the bus's last value, which observers in a new test would otherwise receive
        // first.
        EventBusViewModel.newInstance().setEventBusValue(null);
        // Downloads left by another test would show up as this user's.
        Context context = RuntimeEnvironment.getApplication();
        for (File dir : new File[]{context.getDir(Environment.DIRECTORY_MOVIES, 0),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)}) {
            File[] files = dir.listFiles();
            // Only the files directly inside each directory are deleted. listFiles gives null when
            // a directory is missing.
            if (files != null) for (File file : files) file.delete();
        }
    }

    /** Lets the server calls still under way end within this test. */
    @After
    public void finishServerCalls() throws Exception {
        Field field = ServiceAPI.class.getDeclaredField("client");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(ServiceAPI.getInstance());
        // The client is private, so it is read by reflection. waitUntil fails the test if calls
        // are still running after ten seconds.
        waitUntil(() -> client.dispatcher().runningCallsCount() == 0);
    }

    /** Home as a signed-in user opens it, with the store's first page loaded. */
    public static HomeActivity signedInHome() {
        return signedInHomeController().get();
    }

    public static ActivityController<HomeActivity> signedInHomeController() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper.saveAgreePrivacy(context);
        PreferenceHelper.saveFirstLaunched(context);
        PreferenceHelper.saveUserEmail(context, "walker" + (++users) + "@example.com");
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        RecyclerView store = store(controller.get());
        waitUntil(() -> store.getAdapter() != null && store.getAdapter().getItemCount() > 20);
        return controller;
    }

    public static RecyclerView store(HomeActivity home) {
        return home.findViewById(R.id.frag_trail_store).findViewById(R.id.lst_contents);
    }

    /** Runs the main looper until the condition holds, while server answers arrive. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each round runs the main-looper tasks due in the next 20 ms of the paused clock,
            // which is where OkHttp callbacks are posted. It then sleeps 20 real ms for the
            // network threads, so 10000 ms allows about 250 rounds.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last check after the deadline, which fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }
}
