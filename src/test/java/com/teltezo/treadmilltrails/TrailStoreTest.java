/*
 * Exercises the Trail Store tab end to end against the local test server: paging, refresh, signing
 * out an unknown user, filters, preview and share, billing, downloads, deletes and the rate
 * prompt. Shared.videos is the store's list, and the helpers index into it. row scrolls the
 * RecyclerView so an item's holder exists, video returns the model, and restore taps Restore and
 * waits for the downloaded flag. MyTrailsTest and MyMusicTest reuse plentyOfSpace, loadSecondPage,
 * restore and video. The first page holds 20 videos in an adapter of 21 items, and the second page
 * brings the total to 28.
 */
package com.teltezo.treadmilltrails;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.teltezo.treadmilltrails.activities.FiltersActivity;
import com.teltezo.treadmilltrails.activities.HomeActivity;
import com.teltezo.treadmilltrails.activities.MediaPlayerActivity;
import com.teltezo.treadmilltrails.global.Shared;
import com.teltezo.treadmilltrails.models.UserModel;
import com.teltezo.treadmilltrails.models.VideoModel;
import com.teltezo.treadmilltrails.utils.BillingClientHelper;
import com.teltezo.treadmilltrails.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrailStoreTest extends AppTestBase {

    /** The store row that shows this title, scrolled into view. */
    static View row(HomeActivity home, String title) {
        RecyclerView store = store(home);
        // Uses the title's index in Shared.videos as the adapter position. Scrolling and idling
        // let the RecyclerView lay out and bind that row, since findViewHolderForAdapterPosition
        // returns null for a position without a bound holder.
        for (int i = 0; i < Shared.videos.size(); i++) {
            if (Shared.videos.get(i).getVideoTitle().equals(title)) {
                store.scrollToPosition(i);
                shadowOf(getMainLooper()).idle();
                return store.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError(title + " is not in the store");
    }

    static VideoModel video(String title) {
        for (VideoModel video : Shared.videos) if (video.getVideoTitle().equals(title)) return video;
        throw new AssertionError(title + " is not in the store");
    }

    /** Scrolls to the end of the first page, which loads the second and last one. */
    static void loadSecondPage(HomeActivity home) {
        // Position 20 is the adapter's last item (21 items for 20 videos); reaching it loads the
        // second page, after which Shared.videos holds 28.
        store(home).scrollToPosition(20);
        waitUntil(() -> Shared.videos.size() == 28);
    }

    static void plentyOfSpace() {
        // Registers 100000 blocks, with 50000 free and 50000 available, for the internal data
        // directory and the public Music directory, where videos and audio are saved, so the space
        // check passes for both kinds.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        ShadowStatFs.registerStats(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), 100000, 50000, 50000);
    }

    /** Restores a bought or free item and waits until its download is done. */
    static void restore(HomeActivity home, String title) {
        // Restore is searched only within that row, so another row's Restore button cannot be hit.
        Screens.tap(row(home, title), "Restore");
        waitUntil(() -> video(title).getIsDownloaded());
    }

    private static void pullToRefresh(HomeActivity home) throws Exception {
        SwipeRefreshLayout layout = home.findViewById(R.id.frag_trail_store);
        // SwipeRefreshLayout calls its listener only from a drag gesture, so the private mListener
        // field is read by reflection and called directly, after setting the refreshing state a
        // pull would set.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static String purchasesOnServer(String userId) throws Exception {
        // Reads the purchases the test server recorded for a user, sending the API key header, and
        // returns the raw JSON body for a substring check.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + "/api/purchases?user_id=" + userId).openConnection();
        connection.setRequestProperty("X-API-KEY", "YOUR_API_SECRET_KEY");
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void firstPageShowsLabelsAndTheNextPageLoadsAtTheEnd() {
        HomeActivity home = signedInHome();
        RecyclerView store = store(home);
        // 21 adapter items for the 20 videos of the first page.
        assertEquals(21, store.getAdapter().getItemCount());
        assertTrue(Screens.texts(row(home, "Alpine Meadow")).contains("Restore"));
        // Labels follow item state: an item that can be downloaded shows Restore, an unbought one
        // shows its price, Preview and Share, and the audio item on page two shows Listen.
        assertTrue(Screens.texts(row(home, "Coastal Cliffs")).containsAll(java.util.Arrays.asList("Buy for $0.99", "Preview", "Share")));

        store.scrollToPosition(20);
        waitUntil(() -> Shared.videos.size() == 28);
        assertTrue(Screens.texts(row(home, "Power Walk Groove")).contains("Listen"));
        assertEquals(28, store.getAdapter().getItemCount());
    }

    @Test
    public void aTrailDownloadedByTheOldAppIsFoundInMovies() throws Exception {
        // The file is created before Home starts, so the store's first load finds it in the shared
        // Movies folder and marks the item downloaded with that path.
        File old = new File(Environment.getExternalStorageDirectory(), "Movies/coastal_cliffs.mp4");
        old.getParentFile().mkdirs();
        old.createNewFile();
        signedInHome();
        assertTrue(video("Coastal Cliffs").getIsDownloaded());
        assertEquals(old.getAbsolutePath(), video("Coastal Cliffs").getLocalUrl());
    }

    @Test
    public void pullToRefreshReloadsTheFirstPage() throws Exception {
        HomeActivity home = signedInHome();
        loadSecondPage(home);

        pullToRefresh(home);
        // Refresh drops the second page, going back to 20 videos and 21 adapter items.
        waitUntil(() -> Shared.videos.size() == 20 && store(home).getAdapter().getItemCount() == 21);
    }

    @Test
    public void anUnknownUserIsSignedOutAndAskedForTheEmailAgain() throws Exception {
        HomeActivity home = signedInHome();
        // A user id the server does not know is set in both Shared and preferences, so the refresh
        // is made as that user.
        UserModel stranger = new com.google.gson.Gson().fromJson("{\"user_id\":\"4040\"}", UserModel.class);
        Shared.currentUser = stranger;
        PreferenceHelper.saveCurrentUser(home, stranger);

        pullToRefresh(home);
        // The rejection clears the saved user, the email and the shared user and shows the 30-day
        // message; answering the new chooser signs in again and reloads the first page.
        waitUntil(() -> PreferenceHelper.getCurrentUser(home) == null);

        assertNull(PreferenceHelper.getUserEmail(home));
        assertNull(Shared.currentUser);
        assertTrue(Screens.screen(home).contains("You've been off the trail for 30 days. Please log in again."));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().putExtra("authAccount", "back@example.com"));
        waitUntil(() -> Shared.videos.size() == 20);
    }

    @Test
    public void anUnreachableServerShowsTheNoNetworkMessage() {
        HomeActivity home = signedInHome();
        // The property sends the app's next server call to an unreachable address, so the next
        // page load shows the no-network message.
        System.setProperty("treadmilltrails.server", "http://localhost:9/");

        store(home).scrollToPosition(20);
        waitUntil(() -> Screens.screen(home).contains(home.getString(R.string.no_network_connection)));
    }

    @Test
    public void filtersListAllFirstAndNarrowTheStore() {
        HomeActivity home = signedInHome();
        home.findViewById(R.id.iv_filter).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class, request).setup().get();
        waitUntil(() -> Screens.screen(filters).contains("Mountains"));
        assertEquals("All", Screens.screen(filters).get(0));

        Screens.tap(filters.getWindow().getDecorView(), "Mountains");
        // The filters screen finishes after a delay, so the clock is advanced one second before
        // checking. Its result is then handed to Home by hand.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(filters.isFinishing());
        shadowOf(home).receiveResult(request, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());

        // The filtered store holds 5 videos, the filter icon switches to ic_dots_on, and Glacier
        // Valley is second.
        waitUntil(() -> Shared.videos.size() == 5);
        assertEquals(shadowOf(home.getDrawable(R.drawable.ic_dots_on)).getCreatedFromResId(),
                shadowOf(((android.widget.ImageView) home.findViewById(R.id.iv_filter)).getDrawable()).getCreatedFromResId());
        assertEquals("Glacier Valley", Shared.videos.get(1).getVideoTitle());
    }

    @Test
    public void backFromFiltersChangesNothing() {
        HomeActivity home = signedInHome();
        home.findViewById(R.id.iv_filter).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class, request).setup().get();

        androidx.appcompat.widget.Toolbar toolbar = filters.findViewById(R.id.toolbar);
        // The toolbar's up arrow is its ImageButton child; clicking it finishes without a choice,
        // and the store keeps its 20 videos.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(filters.isFinishing());
        shadowOf(home).receiveResult(request, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        shadowOf(getMainLooper()).idle();

        assertEquals(20, Shared.videos.size());
    }

    @Test
    public void previewPlaysFromTheServerAndShareOffersTheStoreLink() {
        HomeActivity home = signedInHome();
        Screens.tap(row(home, "Coastal Cliffs"), "Preview");
        Intent intent = shadowOf(home).getNextStartedActivity();
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        // Preview plays the item's preview URL from the server.
        assertEquals(video("Coastal Cliffs").getVideoPreviewUrl(), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());

        Screens.tap(row(home, "Coastal Cliffs"), "Share");
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // Share goes through a chooser whose wrapped intent carries the store listing link as its
        // text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.teltezo.treadmilltrails", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void buyingEndsUnpaidAndTheAppSaysSo() {
        HomeActivity home = signedInHome();
        Screens.tap(row(home, "Coastal Cliffs"), "Buy for $0.99");
        // Here the purchase flow ends as user-canceled, so the item stays unbought.
        waitUntil(() -> Screens.screen(home).contains(home.getString(R.string.billing_response_user_canceled)));
        assertFalse(video("Coastal Cliffs").getIsPurchased());
    }

    @Test
    public void aPaidPurchaseIsRecordedAcknowledgedAndDownloaded() throws Exception {
        HomeActivity home = signedInHome();
        plentyOfSpace();
        Screens.tap(row(home, "Coastal Cliffs"), "Buy for $0.99");

        // purchaseState 1 is the billing library's purchased state. Calling onPurchasesUpdated
        // directly with an OK result stands in for the billing callback.
        Purchase paid = new Purchase("{\"productIds\":[\"trail_002\"],\"purchaseState\":1,\"purchaseToken\":\"token-2\"}", "");
        BillingClientHelper.shared(home).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(paid));
        waitUntil(() -> video("Coastal Cliffs").getIsDownloaded());

        // The server now lists the purchase for video "2" and the acknowledge is logged. The file
        // exists, and the row offers Delete.
        assertTrue(purchasesOnServer(Shared.currentUser.getUserId()).contains("\"purchase_video_id\":\"2\""));
        assertTrue(ShadowLog.getLogsForTag("FragTrailStore").stream().anyMatch(log -> log.msg.equals("Successfully acknowledged")));
        assertTrue(new File(video("Coastal Cliffs").getLocalUrl()).exists());
        assertTrue(Screens.texts(row(home, "Coastal Cliffs")).contains("Delete"));
    }

    @Test
    public void restoreDownloadsVideoToTheDeviceAndAudioToMusic() {
        HomeActivity home = signedInHome();
        plentyOfSpace();
        Screens.tap(row(home, "Alpine Meadow"), "Restore");
        waitUntil(() -> video("Alpine Meadow").getIsDownloaded());
        // The latest dialog is the progress dialog titled Downloading....
        assertEquals("Downloading...", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        File file = new File(video("Alpine Meadow").getLocalUrl());
        // Videos go to the app's private Movies directory, and the size matches the stub clip the
        // server sends; audio goes to the public Music directory.
        assertEquals(home.getDir(Environment.DIRECTORY_MOVIES, 0), file.getParentFile());
        assertEquals(new File("stubs/server/clip.mp4").length(), file.length());

        loadSecondPage(home);
        restore(home, "Happy Trails Rhythm 1");
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                new File(video("Happy Trails Rhythm 1").getLocalUrl()).getParentFile());

        // Audio is left out of My Trails and listed under My Trail Music instead.
        home.findViewById(R.id.lyt_my_trails).performClick();
        waitUntil(() -> Screens.screen(home).contains("Alpine Meadow"));
        assertFalse(Screens.screen(home).contains("Happy Trails Rhythm 1"));
        home.findViewById(R.id.lyt_my_music).performClick();
        home.findViewById(R.id.myTrailMusicLayout).performClick();
        waitUntil(() -> Screens.screen(home).contains("Happy Trails Rhythm 1"));
    }

    @Test
    public void tooLittleSpaceShowsTheSpaceAlert() {
        HomeActivity home = signedInHome();
        // Zero free blocks on the data directory fail the space check: the alert shows, nothing
        // downloads, and the keep-screen-on flag is not left set.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0);
        Screens.tap(row(home, "Alpine Meadow"), "Restore");
        waitUntil(() -> Screens.dialog() != null && Screens.dialogTexts().toString().contains("enough storage space"));
        assertFalse(video("Alpine Meadow").getIsDownloaded());
        assertEquals(0, home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void aDownloadEndingAfterHomeIsGoneStillKeepsItsFile() {
        ActivityController<HomeActivity> controller = signedInHomeController();
        plentyOfSpace();
        List<Runnable> downloads = new ArrayList<>();
        // Downloads are captured instead of run, so the first one can be run by hand after Home is
        // destroyed; the file still lands in the Movies directory under the name given to the
        // first item.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        Screens.tap(row(controller.get(), "Alpine Meadow"), "Restore");
        waitUntil(() -> !downloads.isEmpty());

        controller.pause().stop().destroy();
        downloads.get(0).run();
        shadowOf(getMainLooper()).idle();

        assertTrue(new File(controller.get().getDir(Environment.DIRECTORY_MOVIES, 0), "TreadmillTrailsMedia1.m4v").exists());
    }

    @Test
    public void aFailedDownloadSaysSoAndLeavesNoFile() {
        HomeActivity home = signedInHome();
        plentyOfSpace();
        // Pointing the item at another path on the test server makes the download fail; the dialog
        // says so, and no file is left.
        video("Alpine Meadow").setVideoUrl("http://localhost:" + server.getPort() + "/media/4040");
        Screens.tap(row(home, "Alpine Meadow"), "Restore");
        waitUntil(() -> Screens.dialogTexts().toString().contains("Download failed"));
        assertFalse(video("Alpine Meadow").getIsDownloaded());
        assertFalse(new File(home.getDir(Environment.DIRECTORY_MOVIES, 0), "TreadmillTrailsMedia1.m4v").exists());
    }

    @Test
    public void deleteRemovesTheFileAndItsRecordEverywhere() {
        HomeActivity home = signedInHome();
        plentyOfSpace();
        restore(home, "Alpine Meadow");
        loadSecondPage(home);
        restore(home, "Happy Trails Rhythm 1");
        File file = new File(video("Alpine Meadow").getLocalUrl());
        home.findViewById(R.id.lyt_my_trails).performClick();
        waitUntil(() -> Screens.screen(home).contains("Alpine Meadow"));
        home.findViewById(R.id.lyt_trail_store).performClick();

        // Deleting the audio track leaves Alpine Meadow in My Trails.
        Screens.tap(row(home, "Happy Trails Rhythm 1"), "Delete");
        Screens.tapInDialog("DELETE");
        home.findViewById(R.id.lyt_my_trails).performClick();
        waitUntil(() -> true);
        assertTrue(Screens.screen(home).contains("Alpine Meadow"));

        home.findViewById(R.id.lyt_trail_store).performClick();
        // Deleting the trail removes its file and record, turns the row back to Restore and drops
        // the trail from My Trails.
        Screens.tap(row(home, "Alpine Meadow"), "Delete");
        Screens.tapInDialog("DELETE");
        assertFalse(file.exists());
        assertNull(PreferenceHelper.getVideo(home, "1"));
        assertTrue(Screens.texts(row(home, "Alpine Meadow")).contains("Restore"));
        home.findViewById(R.id.lyt_my_trails).performClick();
        waitUntil(() -> true);
        assertFalse(Screens.screen(home).contains("Alpine Meadow"));
    }

    @Test
    public void theRatePromptShowsOnceAfterAnUpdate() {
        // An older app version saved before Home starts brings up the rate prompt; Rate now opens
        // the market listing and records the app as rated.
        PreferenceHelper.saveAppVersion(org.robolectric.RuntimeEnvironment.getApplication(), "9.2.0.1.160");
        HomeActivity home = signedInHome();
        assertTrue(Screens.dialogTexts().contains(home.getString(R.string.rate_alert_message)));

        Screens.tapInDialog(home.getString(R.string.rate_now));
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=com.teltezo.treadmilltrails", market.getDataString());
        assertTrue(PreferenceHelper.isRated(home));
    }
}
