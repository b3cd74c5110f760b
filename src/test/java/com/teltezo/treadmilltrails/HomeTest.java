/*
 * Drives the home screen through Robolectric as a user would: switching tabs, opening the help
 * dialogs, pressing back, playing the trademark clip and using the language picker. Each test
 * builds a fresh activity through home(), which also drains the main looper so work posted during
 * setup has run before any assertion. Views are found by id and tapped with performClick, while
 * Screens reads the visible text and dialogs. The language test shares saved preferences with an
 * activity built later, so its steps must run in order: pick, drop the pending restart, then
 * rebuild.
 */
package com.teltezo.treadmilltrails;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltezo.treadmilltrails.activities.HomeActivity;
import com.teltezo.treadmilltrails.activities.MediaPlayerActivity;
import com.teltezo.treadmilltrails.adapters.LanguageSpinnerAdapter;
import com.teltezo.treadmilltrails.models.LanguageModel;
import com.teltezo.treadmilltrails.utils.LanguageHelper;
import com.teltezo.treadmilltrails.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    /**
     * Builds and fully starts the activity, then idles the main looper so callbacks posted during
     * create and resume have run; without the idle, fragments or dialogs queued there might not be
     * visible yet.
     */
    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return home;
    }

    /**
     * True only when this one view is VISIBLE; unlike isShown it ignores hidden parents, so it
     * checks exactly what each tab click set on that view.
     */
    private static boolean shown(HomeActivity home, int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tabsSwitchScreenTitleAndHeaderButtons() {
        HomeActivity home = home();
        TextView title = home.findViewById(R.id.tv_title);
        // The store is the starting tab, with its own title.
        assertTrue(shown(home, R.id.frag_trail_store));
        assertEquals("Trail Store", title.getText().toString());

        home.findViewById(R.id.lyt_my_trails).performClick();
        assertTrue(shown(home, R.id.frag_my_trail));
        assertFalse(shown(home, R.id.frag_trail_store));
        assertEquals("My Trails", title.getText().toString());
        // Each tab also swaps the header icons: My Trails shows the cast route button and hides
        // the filter icon, and the filter icon comes back on the store tab.
        assertTrue(shown(home, R.id.media_route_button));
        assertFalse(shown(home, R.id.iv_filter));

        home.findViewById(R.id.lyt_my_music).performClick();
        assertTrue(shown(home, R.id.frag_music));
        // The title colour follows the tab: orange-pink for music, gray for answers, and the
        // subtitle colour again for the store.
        assertEquals(home.getColor(R.color.colorOrangePink), title.getCurrentTextColor());
        assertTrue(shown(home, R.id.iv_info));
        assertFalse(shown(home, R.id.media_route_button));

        home.findViewById(R.id.lyt_answers).performClick();
        assertTrue(shown(home, R.id.frag_answers));
        assertEquals(home.getColor(R.color.colorGray), title.getCurrentTextColor());
        // Screens.screen collects only shown text views, so this proves the answers text is
        // actually visible.
        assertTrue(Screens.screen(home).contains(home.getString(R.string.answers_text)));

        home.findViewById(R.id.lyt_trail_store).performClick();
        assertTrue(shown(home, R.id.frag_trail_store));
        assertTrue(shown(home, R.id.iv_filter));
        assertEquals(home.getColor(R.color.colorSubTitleText), title.getCurrentTextColor());
    }

    @Test
    public void infoShowsHelpForTrailStoreAndMyMusicOnly() {
        HomeActivity home = home();
        // On the starting store tab the info icon opens the store help. That dialog is dismissed
        // so the next dialogTexts call reads the music help and not the older dialog.
        home.findViewById(R.id.iv_info).performClick();
        assertTrue(Screens.dialogTexts().contains(home.getString(R.string.trail_store_help)));
        Screens.dialog().dismiss();

        home.findViewById(R.id.lyt_my_music).performClick();
        home.findViewById(R.id.iv_info).performClick();
        assertTrue(Screens.dialogTexts().contains(home.getString(R.string.my_music_help)));
    }

    @Test
    public void backDoesNothingAndTrademarkPlaysItsClip() {
        HomeActivity home = home();
        // Back is swallowed: the activity is not finishing afterwards.
        home.onBackPressed();
        assertFalse(home.isFinishing());

        home.findViewById(R.id.lyt_trademark).performClick();
        // The trademark tap starts MediaPlayerActivity; building that activity from the same
        // intent checks that it plays the raw trademark resource through an android.resource path.
        Intent clip = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), clip.getComponent().getClassName());
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, clip).setup().get();
        assertEquals("android.resource://com.teltezo.treadmilltrails/" + R.raw.trademark,
                shadowOf((android.widget.VideoView) player.findViewById(R.id.videoView)).getVideoPath());
    }

    @Test
    public void languagePickerListsEightWithTheCurrentOneCheckedAndSavesTheChoice() {
        HomeActivity home = home();
        // The language icon shows the spinner, whose adapter holds eight languages; with nothing
        // saved, item 0 is the one marked selected.
        home.findViewById(R.id.iv_language).performClick();
        Spinner spinner = home.findViewById(R.id.sp_language);
        LanguageSpinnerAdapter<?> adapter = (LanguageSpinnerAdapter<?>) spinner.getAdapter();
        assertEquals(8, adapter.getCount());
        assertTrue(((LanguageModel) adapter.getItem(0)).getSelected());
        // Drains the looper before the simulated pick, so work posted while the picker opened is
        // done first.
        shadowOf(getMainLooper()).idle();

        // The user picks Deutsch; Home would restart 300 ms later, so that restart is dropped here.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
        ((ShadowPausedMessageQueue) Shadow.extract(getMainLooper().getQueue())).reset();

        // The pick at position 1 is saved as "de". setLocale on the application context and a
        // freshly built Home then both resolve resources in German, which shows the choice holds
        // even though the restart was dropped.
        assertEquals("de", PreferenceHelper.getLanguage(home).getIso639());
        Context german = LanguageHelper.setLocale(RuntimeEnvironment.getApplication());
        assertEquals("de", german.getResources().getConfiguration().getLocales().get(0).getLanguage());
        HomeActivity restarted = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("de", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
