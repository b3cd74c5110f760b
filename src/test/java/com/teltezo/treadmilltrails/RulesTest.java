/*
 * Checks, without any screen, the rules other code relies on: finding the SD card directory,
 * ordering VideoModel items, mapping stored ids back to enum values, keeping downloads and the
 * music setting in PreferenceHelper, mapping billing codes to texts, and choosing a locale in
 * LanguageHelper. video() fills a VideoModel from JSON with Gson, so fields are set through the
 * same mapping server data uses. Each test uses the application context, and the locale tests set
 * the device language with @Config qualifiers.
 */
package com.teltezo.treadmilltrails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import com.google.gson.Gson;
import com.teltezo.treadmilltrails.global.MediaType;
import com.teltezo.treadmilltrails.global.MusicType;
import com.teltezo.treadmilltrails.global.ScreenType;
import com.teltezo.treadmilltrails.models.LanguageModel;
import com.teltezo.treadmilltrails.models.Video;
import com.teltezo.treadmilltrails.models.VideoModel;
import com.teltezo.treadmilltrails.utils.BillingClientHelper;
import com.teltezo.treadmilltrails.utils.LanguageHelper;
import com.teltezo.treadmilltrails.utils.PreferenceHelper;
import com.teltezo.treadmilltrails.utils.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The rules the jobs rest on: ordering, stored records, ids read back, error texts, locale choice. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();

    /**
     * Uses the server's field names; ids and type go in as JSON strings, while level and index go
     * in as numbers.
     */
    private VideoModel video(String id, String type, int level, int index, String title) {
        return gson.fromJson("{\"video_id\":\"" + id + "\",\"video_type\":\"" + type + "\",\"video_level\":" + level
                + ",\"video_index\":" + index + ",\"video_title\":\"" + title + "\"}", VideoModel.class);
    }

    @Test
    public void anUnavailableVolumeIsSkippedWhenTheSdCardIsLookedUp() {
        File root = context.getCacheDir();
        File card = new File(root, "card/Android/data/com.teltezo.treadmilltrails/files/Movies");
        // The wrapper lists three volumes: the emulated one, a null entry for an unavailable
        // volume, and the card. getSDCardDir returns the card's path, and getSDCardDirOld gives
        // the TT Movies folder beside the card's files directory.
        Context volumes = new ContextWrapper(context) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[]{new File(root, "emulated/0/Android/data/com.teltezo.treadmilltrails/files/Movies"), null, card};
            }
        };
        assertEquals(card.getAbsolutePath(), StorageHelper.getSDCardDir(volumes));
        assertEquals(new File(root, "card/Android/data/com.teltezo.treadmilltrails/TT Movies").getAbsolutePath(), StorageHelper.getSDCardDirOld(volumes));
    }

    @Test
    public void trailsSortByTypeThenLevelThenIndexThenTitle() {
        // Worked order: type "1" sorts before "2", so id 1 is last. Within type 1, level 1 comes
        // before level 2, putting id 2 after ids 3, 4 and 5. Index 1 comes before index 2, putting
        // 3 after 4 and 5. With everything else equal, title "Z" comes before "z", giving 5 then
        // 4.
        List<VideoModel> videos = new ArrayList<>(Arrays.asList(
                video("1", "2", 1, 1, "audio"), video("2", "1", 2, 1, "b"), video("3", "1", 1, 2, "c"),
                video("4", "1", 1, 1, "z"), video("5", "1", 1, 1, "Z")));
        Collections.sort(videos);
        List<String> ids = new ArrayList<>();
        for (VideoModel video : videos) ids.add(video.getVideoId());
        assertEquals(Arrays.asList("5", "4", "3", "2", "1"), ids);
    }

    @Test
    public void idsReadBackToTheirValuesAndUnknownIdsFallBack() {
        // Type "2" reads back as audio. The other calls give 7 → video, 9 → none, 4 → HOME and -1
        // → TRAIL_STORE.
        assertEquals(MediaType.audio, video("1", "2", 1, 1, "a").getVideoType());
        assertEquals(MediaType.video, MediaType.fromId(7));
        assertEquals(MusicType.none, MusicType.fromId(9));
        assertEquals(ScreenType.HOME, ScreenType.fromId(4));
        assertEquals(ScreenType.TRAIL_STORE, ScreenType.fromId(-1));
    }

    @Test
    public void storedDownloadsKeepTheirHighestIdAndTheMusicSettingDefaultsToNarration() {
        // With nothing saved, the setting reads narration and the highest download id reads 70. A
        // lower saved id (65) leaves that at 70; a higher one (82) raises it.
        assertEquals(MusicType.narration, PreferenceHelper.getMusicSetting(context));
        assertEquals(70, PreferenceHelper.getDownloadedVideosMaxId(context));

        PreferenceHelper.saveVideo(context, video("65", "1", 1, 1, "low"));
        assertEquals(70, PreferenceHelper.getDownloadedVideosMaxId(context));
        PreferenceHelper.saveVideo(context, video("82", "1", 1, 1, "high"));
        assertEquals(82, PreferenceHelper.getDownloadedVideosMaxId(context));
        assertEquals("high", PreferenceHelper.getVideo(context, "82").getVideoTitle());

        PreferenceHelper.deleteVideo(context, "82");
        assertNull(PreferenceHelper.getVideo(context, "82"));
    }

    @Test
    public void oldFormatRecordsAreReadAndDeletedUnderTheirOwnKeys() {
        // The old Video format has its own field names and media type. Both formats are saved
        // under id "3", and deleting the old record leaves the new one readable, which shows they
        // are kept under separate keys.
        Video old = gson.fromJson("{\"id\":\"3\",\"local_url\":\"/old/3.mp4\",\"media_type\":\"2\"}", Video.class);
        PreferenceHelper.saveVideoV1(context, old);
        PreferenceHelper.saveVideo(context, video("3", "1", 1, 1, "new"));

        assertEquals(MediaType.audio, PreferenceHelper.getVideoV1(context, "3").getMediaType());
        PreferenceHelper.deleteVideoV1(context, old);
        assertNull(PreferenceHelper.getVideoV1(context, "3"));
        assertEquals("new", PreferenceHelper.getVideo(context, "3").getVideoTitle());
    }

    @Test
    public void billingCodesMapToTheirMessages() {
        // The activity is only created, not started. Codes 7 and -3 map to their messages, and an
        // unmapped code gives null.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        BillingClientHelper helper = BillingClientHelper.shared(activity);
        assertEquals(activity.getString(R.string.billing_response_item_already_owned), helper.getError(7));
        assertEquals(activity.getString(R.string.billing_response_service_timeout), helper.getError(-3));
        assertNull(helper.getError(42));
    }

    @Test
    @Config(qualifiers = "fr")
    public void withNoSavedLanguageTheDeviceLanguageIsUsed() {
        // With no saved language, the device's French is used.
        assertEquals("fr", LanguageHelper.setLocale(context).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    @Config(qualifiers = "ko")
    public void anUnlistedDeviceLanguageFallsBackToEnglishAndASavedOneWins() {
        // Korean is not in the list, so English is used. Saving item 6 then overrides the device
        // language: the config becomes Japanese, and so does the JVM default locale.
        assertEquals("en", LanguageHelper.setLocale(context).getResources().getConfiguration().getLocales().get(0).getLanguage());

        PreferenceHelper.saveLanguage(context, LanguageModel.all().get(6));
        Configuration configuration = LanguageHelper.setLocale(context).getResources().getConfiguration();
        assertEquals(new Locale("ja"), configuration.getLocales().get(0));
        assertTrue(Locale.getDefault().getLanguage().equals("ja"));
    }
}
