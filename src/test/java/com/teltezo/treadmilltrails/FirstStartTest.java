package com.teltezo.treadmilltrails;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.teltezo.treadmilltrails.activities.SplashActivity;
import com.teltezo.treadmilltrails.fragments.FragPrivacy;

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
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
    }
}
