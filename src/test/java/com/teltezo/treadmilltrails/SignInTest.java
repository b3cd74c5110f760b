/*
 * Follows the first-run sign-in on Home: the dialog asking for an email, the account chooser and
 * the storage permission request, ending with the store loaded. homeAskingForEmail starts Home and
 * waits for that dialog, chooseAccount answers the chooser Home started, and
 * answerStoragePermission answers the permission request. The helpers must run in that order,
 * because each reads what the step before left behind: first the chooser intent, then the
 * permission request.
 */
package com.teltezo.treadmilltrails;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.teltezo.treadmilltrails.activities.HomeActivity;
import com.teltezo.treadmilltrails.global.Shared;
import com.teltezo.treadmilltrails.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {

    private HomeActivity homeAskingForEmail() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> Screens.dialog() != null);
        assertTrue(Screens.dialogTexts().contains(home.getString(R.string.email_usage_message)));
        return home;
    }

    private static void chooseAccount(HomeActivity home, String email) {
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The chooser is recognised by its action, taken from AccountManager's own chooser intent.
        // receiveResult then delivers the picked account name as if the user had chosen it.
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null).getAction(), chooser.getAction());
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
    }

    private static void answerStoragePermission(HomeActivity home, boolean granted) {
        // The first requested permission must be READ_MEDIA_VIDEO. When it is granted, the shadow
        // application also grants it, so later permission checks agree with the result passed to
        // onRequestPermissionsResult.
        assertEquals(Manifest.permission.READ_MEDIA_VIDEO, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        if (granted) shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        home.onRequestPermissionsResult(21, new String[]{Manifest.permission.READ_MEDIA_VIDEO},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void yesChoosesAnAccountRegistersItAndLoadsTheStore() {
        HomeActivity home = homeAskingForEmail();

        Screens.tapInDialog("Yes");
        chooseAccount(home, "runner@example.com");
        assertEquals("runner@example.com", PreferenceHelper.getUserEmail(home));
        answerStoragePermission(home, true);

        // The store counts as loaded once its adapter holds more than 20 items. A user id is then
        // saved, and it matches the shared current user.
        waitUntil(() -> store(home).getAdapter() != null && store(home).getAdapter().getItemCount() > 20);
        assertNotNull(PreferenceHelper.getCurrentUser(home).getUserId());
        assertEquals(PreferenceHelper.getCurrentUser(home).getUserId(), Shared.currentUser.getUserId());
        // The saved push id reads as an empty string here.
        assertEquals("", PreferenceHelper.getOneSignalUserId(home));
    }

    @Test
    public void deniedStoragePermissionIsExplainedAndAskedAgain() {
        HomeActivity home = homeAskingForEmail();
        Screens.tapInDialog("Yes");
        chooseAccount(home, "runner@example.com");

        answerStoragePermission(home, false);
        // A denial shows the explaining dialog and the on-screen permission text; Allow asks
        // again, and granting then loads the store.
        assertTrue(Screens.dialogTexts().contains(home.getString(R.string.request_permissions)));
        assertTrue(Screens.screen(home).contains(home.getString(R.string.runtime_permissions)));

        Screens.tapInDialog("Allow");
        answerStoragePermission(home, true);
        waitUntil(() -> store(home).getAdapter() != null && store(home).getAdapter().getItemCount() > 20);
    }

    @Test
    public void noKeepsTheAppSignedOut() {
        HomeActivity home = homeAskingForEmail();

        Screens.tapInDialog("No");

        // No leaves no dialog, starts no chooser and saves neither an email nor a user.
        assertNull(Screens.dialog());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(PreferenceHelper.getUserEmail(home));
        assertNull(PreferenceHelper.getCurrentUser(home));
    }
}
