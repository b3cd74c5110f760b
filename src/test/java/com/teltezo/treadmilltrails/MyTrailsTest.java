/*
 * Covers playing downloads from the My Trails tab and what each music setting changes about that.
 * myTrailsWithADownload restores Alpine Meadow through the store and opens My Trails; play taps
 * Play and builds MediaPlayerActivity from the intent Home started. Before tapping Play, tests
 * change shared state: the saved music setting, Shared.currentTrailMusic, the network or the file
 * on disk. They then read the started intent, the dialog texts or the player's VideoView.
 */
package com.teltezo.treadmilltrails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.widget.VideoView;

import com.teltezo.treadmilltrails.activities.HomeActivity;
import com.teltezo.treadmilltrails.activities.MediaPlayerActivity;
import com.teltezo.treadmilltrails.global.MusicType;
import com.teltezo.treadmilltrails.global.ScreenType;
import com.teltezo.treadmilltrails.global.Shared;
import com.teltezo.treadmilltrails.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyTrailsTest extends AppTestBase {

    /** Home on My Trails with Alpine Meadow downloaded. */
    private static HomeActivity myTrailsWithADownload() {
        HomeActivity home = signedInHome();
        TrailStoreTest.plentyOfSpace();
        // Space is registered before restoring, because with too little free space the download
        // never finishes and the wait would not end.
        TrailStoreTest.restore(home, "Alpine Meadow");
        home.findViewById(R.id.lyt_my_trails).performClick();
        waitUntil(() -> Screens.screen(home).contains("Alpine Meadow"));
        return home;
    }

    /**
     * Fails unless the Play tap starts MediaPlayerActivity, then builds that activity from the
     * exact intent, so its extras are the ones Home sent.
     */
    private static MediaPlayerActivity play(HomeActivity home) {
        Screens.tap(home.findViewById(R.id.frag_my_trail), "Play");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void playPlaysTheFileOnThePhoneAndAsksForAReviewWhenItEnds() {
        HomeActivity home = myTrailsWithADownload();
        MediaPlayerActivity player = play(home);

        // The intent carries the screen and the default narration setting as integer ids; -1 marks
        // a missing extra.
        assertEquals(ScreenType.MY_TRAILS.id(), player.getIntent().getIntExtra("ScreenType", -1));
        assertEquals(MusicType.narration.id(), player.getIntent().getIntExtra("MusicType", -1));
        VideoView video = player.findViewById(R.id.videoView);
        // The player plays the local file path, not a server URL.
        assertEquals(TrailStoreTest.video("Alpine Meadow").getLocalUrl(), shadowOf(video).getVideoPath());

        // Firing the completion listener by hand stands in for the video reaching its end. The
        // player finishes, and the review request made afterwards shows up only as the log line
        // FragMyTrails writes when it cannot get review info here.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        waitUntil(() -> ShadowLog.getLogsForTag("FragMyTrails").stream()
                .anyMatch(log -> log.msg.equals("Error on getting the ReviewInfo object")));
    }

    @Test
    public void offlineTheDownloadsAreListedAsTheyAre() {
        myTrailsWithADownload();
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline to the Home built next.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        HomeActivity offline = org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup().get();
        offline.findViewById(R.id.lyt_my_trails).performClick();
        waitUntil(() -> Screens.screen(offline).contains("Alpine Meadow"));
    }

    @Test
    public void aMissingFileIsReportedAndItsRecordDropped() {
        HomeActivity home = myTrailsWithADownload();
        // Deleting the file leaves the saved record in place, so the Play tap meets a record whose
        // file is gone.
        assertTrue(new File(TrailStoreTest.video("Alpine Meadow").getLocalUrl()).delete());

        Screens.tap(home.findViewById(R.id.frag_my_trail), "Play");

        assertNull(shadowOf(home).getNextStartedActivity());
        // Paths outside the device's "emulated" storage count as the SD card's.
        assertTrue(Screens.screen(home).contains("SD card is missing. \nPlease insert or download the video again."));
        // The record keyed "1", the restored trail's, is removed, and the shared store item loses
        // its downloaded flag.
        assertNull(PreferenceHelper.getVideo(home, "1"));
        assertFalse(TrailStoreTest.video("Alpine Meadow").getIsDownloaded());
    }

    @Test
    public void myMusicWithNothingPlayingLeadsToMyMusicInstead() {
        HomeActivity home = myTrailsWithADownload();
        // The setting is saved after My Trails is already open and still takes effect on the next
        // Play tap.
        PreferenceHelper.saveMusicSetting(home, MusicType.mine);

        Screens.tap(home.findViewById(R.id.frag_my_trail), "Play");
        assertNull(shadowOf(home).getNextStartedActivity());
        // Nothing plays. The dialog explains that no music was chosen, and OK switches the current
        // tab index to My Music.
        assertTrue(Screens.dialogTexts().toString().contains("you haven’t chosen anything"));

        Screens.tapInDialog("OK");
        assertEquals(ScreenType.MY_MUSIC.ordinal(), Shared.curTabIndex);
    }

    @Test
    public void trailMusicWithNoneChosenSaysSoButStillPlays() {
        HomeActivity home = myTrailsWithADownload();
        PreferenceHelper.saveMusicSetting(home, MusicType.trail);

        Screens.tap(home.findViewById(R.id.frag_my_trail), "Play");
        // With trail music set but none chosen, a dialog names My Trail Music, yet the player
        // still starts with the trail setting.
        assertTrue(Screens.dialogTexts().toString().contains("My Trail Music"));
        assertEquals(MusicType.trail.id(), shadowOf(home).getNextStartedActivity().getIntExtra("MusicType", -1));
    }

    @Test
    public void chosenTrailMusicPlaysWithTheClipSilenced() {
        HomeActivity home = myTrailsWithADownload();
        PreferenceHelper.saveMusicSetting(home, MusicType.trail);
        // The downloaded clip doubles as the chosen trail music. Its path is registered with
        // ShadowMediaPlayer, with a 3000 ms duration, so the background player can be prepared
        // instead of failing on an unknown source.
        Shared.currentTrailMusic = TrailStoreTest.video("Alpine Meadow");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Shared.currentTrailMusic.getLocalUrl()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));

        MediaPlayerActivity player = play(home);

        // A fresh MediaPlayer is passed to the VideoView's prepared listener as the clip's player.
        // The listener mutes it to left volume 0, and MediaPlayerActivity logs no error.
        MediaPlayer clip = new MediaPlayer();
        shadowOf((VideoView) player.findViewById(R.id.videoView)).getOnPreparedListener().onPrepared(clip);
        assertEquals(0f, shadowOf(clip).getLeftVolume(), 0f);
        assertTrue(ShadowLog.getLogsForTag("MediaPlayerActivity").isEmpty());
    }
}
