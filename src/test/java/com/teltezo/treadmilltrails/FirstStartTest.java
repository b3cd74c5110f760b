/*
 * Covers the launcher path on a fresh install: the privacy page, leaving with Close, agreeing with
 * OK through the first-launch clip into Home, and a later start that goes straight to Home.
 * Extending AppTestBase gives each test Shared.firstLoad set to true and the server address.
 */
package com.teltezo.treadmilltrails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.VideoView;

import com.teltezo.treadmilltrails.activities.HomeActivity;
import com.teltezo.treadmilltrails.activities.MediaPlayerActivity;
import com.teltezo.treadmilltrails.activities.SplashActivity;
import com.teltezo.treadmilltrails.fragments.FragPrivacy;
import com.teltezo.treadmilltrails.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest extends AppTestBase {

    @Test
    public void firstStartShowsThePrivacyPage() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(FragPrivacy.class, activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        WebView page = activity.findViewById(R.id.wv_privacy);
        // The page comes from the packaged asset, the same address as
        // ServiceConfigs.getDefaultPrivacyPolicyUrl.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void closeLeavesWithoutAgreeing() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Screens.tap(activity.getWindow().getDecorView(), "Close");

        assertTrue(activity.isFinishing());
        assertFalse(PreferenceHelper.getAgreePrivacy(activity));
        // Close finishes the activity, stores no agreement and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void okPlaysTheFirstLaunchClipThenOpensHome() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Screens.tap(activity.getWindow().getDecorView(), "OK");

        assertTrue(PreferenceHelper.getAgreePrivacy(activity));
        Intent clip = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), clip.getComponent().getClassName());
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, clip).setup().get();
        VideoView video = player.findViewById(R.id.videoView);
        // The clip plays a raw resource through an android.resource URI built from the package
        // name and the resource id.
        assertEquals("android.resource://com.teltezo.treadmilltrails/" + R.raw.first_launch, shadowOf(video).getVideoPath());

        // Firing completion reaches onPlaybackCompleted. Home opens only because the intent's
        // screen type, or its HOME default, meets a Shared.firstLoad that is still true.
        shadowOf(video).getOnCompletionListener().onCompletion(null);

        assertEquals(HomeActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    @Test
    public void laterStartGoesStraightToHome() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This first run stores the agreement that the later run reads.
        Screens.tap(first.getWindow().getDecorView(), "OK");

        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The later SplashActivity starts Home and finishes inside onCreate.
        assertEquals(HomeActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }
}
