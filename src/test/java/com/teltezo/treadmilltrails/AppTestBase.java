package com.teltezo.treadmilltrails;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.teltezo.treadmilltrails.global.Shared;

import org.junit.Before;
import org.junit.BeforeClass;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import trailserver.TrailServer;

/** Starts the stand-in server once and gives each test the app's shared state as on a fresh start. */
public abstract class AppTestBase {
    static TrailServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new TrailServer(0, Paths.get("stubs/server"));
        }
        System.setProperty("treadmilltrails.server", "http://localhost:" + server.getPort() + "/");
    }

    @Before
    public void resetSharedState() {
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
    }

    /** Runs the main looper until the condition holds, while server answers arrive. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
