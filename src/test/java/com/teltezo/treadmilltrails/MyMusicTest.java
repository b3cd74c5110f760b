/*
 * Checks the My Music tab: its three music settings, the downloaded-track list and the button that
 * opens an external music app. checked() treats a setting as on by the resource its check icon was
 * created from. Settings are read back through PreferenceHelper and through a second Home built
 * later, which shares the saved preferences. The downloaded-track test reuses the TrailStoreTest
 * helpers to restore a track first, so it needs a signed-in Home and the second store page.
 */
package com.teltezo.treadmilltrails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;

import com.teltezo.treadmilltrails.activities.HomeActivity;
import com.teltezo.treadmilltrails.global.MusicType;
import com.teltezo.treadmilltrails.global.Shared;
import com.teltezo.treadmilltrails.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyMusicTest extends AppTestBase {

    /**
     * Compares the drawable's source resource id rather than its pixels, because Robolectric
     * records which resource a drawable was inflated from; any icon other than ic_check_on reads
     * as unchecked.
     */
    private static boolean checked(android.app.Activity root, int id) {
        ImageView check = root.findViewById(id);
        return shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.ic_check_on;
    }

    @Test
    public void eachSettingShowsCheckedAndIsKeptAcrossStarts() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.lyt_my_music).performClick();
        // Narration is the setting checked before anything is chosen.
        assertTrue(checked(home, R.id.narrationMusicImageView));

        home.findViewById(R.id.myMusicLayout).performClick();
        assertTrue(checked(home, R.id.myMusicImageView));
        // Choosing My Music reveals the external music app icon.
        assertTrue(home.findViewById(R.id.youtubeMusicImageView).isShown());
        home.findViewById(R.id.myTrailMusicLayout).performClick();
        assertTrue(checked(home, R.id.myTrailMusicImageView));
        assertEquals(MusicType.trail, PreferenceHelper.getMusicSetting(home));

        // A new activity reads the saved trail setting and opens with that option checked and its
        // track list shown.
        HomeActivity later = Robolectric.buildActivity(HomeActivity.class).setup().get();
        later.findViewById(R.id.lyt_my_music).performClick();
        assertTrue(checked(later, R.id.myTrailMusicImageView));
        assertTrue(later.findViewById(R.id.myTrailMusicRecyclerView).isShown());
    }

    @Test
    public void choosingADownloadedTrackMarksItAndSaysSo() {
        HomeActivity home = signedInHome();
        TrailStoreTest.plentyOfSpace();
        // The audio track sits on the second store page, so that page is loaded before the track
        // is restored.
        TrailStoreTest.loadSecondPage(home);
        TrailStoreTest.restore(home, "Happy Trails Rhythm 1");

        home.findViewById(R.id.lyt_my_music).performClick();
        home.findViewById(R.id.myTrailMusicLayout).performClick();
        waitUntil(() -> Screens.screen(home).contains("Happy Trails Rhythm 1"));
        Screens.tap(home.findViewById(R.id.myTrailMusicRecyclerView), "Happy Trails Rhythm 1");

        // Tapping the row makes it the current trail music (id "25") and shows the confirming
        // dialog.
        assertEquals("25", Shared.currentTrailMusic.getVideoId());
        assertTrue(Screens.dialogTexts().contains(home.getString(R.string.my_trail_music_message)));
        waitUntil(() -> true);
        // The restored track is the only downloaded one, so it is the first row, and its check
        // icon shows the choice.
        View row = ((androidx.recyclerview.widget.RecyclerView) home.findViewById(R.id.myTrailMusicRecyclerView)).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.checkIconImageView).getVisibility());
    }

    @Test
    public void youTubeMusicOpensWhenInstalledAndSaysWhenItIsNot() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.lyt_my_music).performClick();
        home.findViewById(R.id.myMusicLayout).performClick();

        home.findViewById(R.id.youtubeMusicImageView).performClick();
        // With no such package installed, the tap shows the not-installed message.
        waitUntil(() -> Screens.screen(home).contains("YouTube Music is not installed in your Device."));

        // Installing the package alone is not enough: a launcher activity is also registered for
        // it, so a launch intent for the package resolves and the second tap starts it.
        PackageInfo youtubeMusic = new PackageInfo();
        youtubeMusic.packageName = "com.google.android.apps.youtube.music";
        shadowOf(home.getPackageManager()).installPackage(youtubeMusic);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(youtubeMusic.packageName);
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = youtubeMusic.packageName;
        info.activityInfo.name = "MusicActivity";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(launch, info);

        home.findViewById(R.id.youtubeMusicImageView).performClick();
        assertEquals(youtubeMusic.packageName, shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
    }
}
