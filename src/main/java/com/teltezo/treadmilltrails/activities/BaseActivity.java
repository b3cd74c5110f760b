/*
 * Abstract base for the app's activities. It attaches a locale-aware context and keeps the
 * activity registered with NetworkService from creation to destruction. It runs a
 * runtime-permission flow, keeps one progress-dialog slot, and offers snackbar messages and
 * fragment navigation inside R.id.container. requestAppPermissions either calls
 * onPermissionsGranted at once or asks the system, whose answer comes back through
 * onRequestPermissionsResult. The requestCode links those two halves through errorStrings, so the
 * denial message set by the request is the one shown.
 */
package com.teltezo.treadmilltrails.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.teltezo.treadmilltrails.R;
import com.teltezo.treadmilltrails.api.NetworkService;
import com.teltezo.treadmilltrails.callbacks.NetworkChangeListener;
import com.teltezo.treadmilltrails.global.ScreenType;
import com.teltezo.treadmilltrails.models.LanguageModel;
import com.teltezo.treadmilltrails.utils.DialogHelper;
import com.teltezo.treadmilltrails.utils.LanguageHelper;
import com.teltezo.treadmilltrails.utils.PreferenceHelper;
import com.google.android.material.snackbar.Snackbar;

public abstract class BaseActivity extends AppCompatActivity implements NetworkChangeListener {

    /**
     * Called with the requestCode when the result array is empty or any permission in it was
     * denied.
     */
    abstract public void onNoPermissionsGranted(int requestCode);
    abstract public void onPermissionsGranted(int requestCode);
    /**
     * Default does nothing; subclasses override it to react to the state values NetworkService
     * passes in.
     */
    @Override
    public void onNetworkStatusChanged(int state) { }

    private SparseIntArray errorStrings;

    /**
     * One slot for every dialog kind. Each show method dismisses a showing dialog before replacing
     * it, so hideProgressDialog only ever closes the latest one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Maps a request code to the message resource shown if that request is denied. It is
        // filled by requestAppPermissions, and kept across a recreation while a request is open.
        errorStrings = new SparseIntArray();
        // Bundle keys are strings, so request codes were saved as decimal text and are parsed back
        // here.
        Bundle saved = savedInstanceState == null ? null : savedInstanceState.getBundle("errorStrings");
        if (saved != null)
            for (String requestCode : saved.keySet())
                errorStrings.put(Integer.parseInt(requestCode), saved.getInt(requestCode));

        // Registration here is paired with the remove call in onDestroy. The shared
        // lastNetworkState is seeded with the state seen when this activity is created.
        NetworkService.shared().addNetworkChangeListener(this);
        NetworkService.shared().lastNetworkState = NetworkService.shared().getNetworkState(this);
    }

    @Override
    protected void attachBaseContext(Context base) {

        // Same rule as the application class: wrap the base context only when a stored language
        // exists.
        LanguageModel languageModel = PreferenceHelper.getLanguage(base);
        if(languageModel == null || languageModel.getLanguage() == null) {
            super.attachBaseContext(base);
        }
        else {
            super.attachBaseContext(LanguageHelper.setLocale(base));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Mirror of the restore in onCreate. For example, request code 7 with message id M is
        // written under the key "7".
        Bundle saved = new Bundle();
        for (int i = 0; i < errorStrings.size(); i++)
            saved.putInt(Integer.toString(errorStrings.keyAt(i)), errorStrings.valueAt(i));
        outState.putBundle("errorStrings", saved);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        NetworkService.shared().removeNetworkChangeListener();
    }

    /**
     * No-op hook for subclasses that show a title per screen type.
     */
    public void setTitle(ScreenType screentype, String text) { }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
        // result is granted. For example, results [0, -1] sum to -1 and the denial branch runs.
        int sum = 0;
        for(int result : grantResults) {
            sum += result;
        }

        // The length check is needed because an empty array, which means the request was
        // cancelled, also sums to 0.
        if(grantResults.length > 0 && sum == PackageManager.PERMISSION_GRANTED) {

            onPermissionsGranted(requestCode);
        }
        else {

            onNoPermissionsGranted(requestCode);

            // Shows the message stored for this requestCode by requestAppPermissions. The snackbar
            // stays until dismissed, and its ENABLE action opens the system settings page for this
            // package.
            Snackbar.make(findViewById(android.R.id.content), errorStrings.get(requestCode), Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The "package:" URI selects this app's details screen. The flags
                            // start it in a new task and keep it out of history and recents.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    }).show();
        }
    }

    public void requestAppPermissions(final String[] requestedPermissions, int messageResourceID, final int requestCode) {

        // Stored before any check, so a later denial in onRequestPermissionsResult can find the
        // message.
        errorStrings.put(requestCode, messageResourceID);

        // Same summing trick as the result handler. For three permissions with one missing, 0 + 0
        // + (-1) + 0 = -1, so a request follows.
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        boolean shouldShowRequestPermissionRationale = false;
        for(String permission : requestedPermissions) {
            permissionCheck += ContextCompat.checkSelfPermission(this, permission);
            // True if any permission needs a rationale. In that case the user must press GRANT on
            // the snackbar before the system dialog appears.
            shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale ||
                    ActivityCompat.shouldShowRequestPermissionRationale( this, permission);
        }

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale) {

                Snackbar.make(findViewById(android.R.id.content), messageResourceID, Snackbar.LENGTH_INDEFINITE).setAction("GRANT",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                ActivityCompat.requestPermissions(BaseActivity.this, requestedPermissions, requestCode);
                            }
                        }).show();
            }
            else {

                ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
            }
        }
        else {

            // All permissions are already held, so the grant callback runs synchronously and no
            // system dialog appears.
            onPermissionsGranted(requestCode);
        }
    }

    protected void showProgressDialog() {

        // Any exception while showing is printed and swallowed, so callers never see a failure.
        // The same holds for every helper below.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog = DialogHelper.showProgressDialog(this);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    protected void showProgressDialog(String message) {

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog = DialogHelper.showProgressDialog(this, message);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showDownloadDialog(int max) {

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // max is passed on to DialogHelper; the download dialog shares the single
            // progress-dialog slot.
            progressDialog = DialogHelper.showDownloadDialog(this, max);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hideProgressDialog() {

        try {
            // The reference is kept after dismissal; the show methods check isShowing before
            // dismissing again.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showSuccessMessage(String text, int numberLines) {

        try {
            // Messages are attached to the activity's root content view, with numberLines
            // forwarded unchanged.
            DialogHelper.showSuccessMessage(findViewById(android.R.id.content), text, numberLines);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showErrorMessage(String text, int numberLines) {

        try {
            DialogHelper.showErrorMessage(findViewById(android.R.id.content), text, numberLines);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void replaceActivityFragment(Fragment fragment) {

        try {
            // Adding the transaction to the back stack lets Back or popActivityFragment restore
            // the fragment that was replaced.
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.container, fragment).addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void replaceActivityFragment(Fragment fragment, String tag) {

        try {
            // The tag names the back stack entry, so popActivityFragment(String) can later return
            // to it.
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.container, fragment).addToBackStack(tag).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void popActivityFragment() {

        try {
            getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void popActivityFragment(String tag) {

        try {
            // Flags 0 pops entries above the named one and leaves the named entry on the stack.
            getSupportFragmentManager().popBackStack(tag, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearBackStack(FragmentManager _fragmentManager) {

        if (_fragmentManager == null) {
            return;
        }
        try {
            // popBackStack is asynchronous, so the loop queues one pop per entry counted at the
            // start. With 3 entries, 3 pops are queued. A null manager returns at once.
            for (int i = _fragmentManager.getBackStackEntryCount(); i > 0; i--) {
                _fragmentManager.popBackStack();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
