/*
 * Launcher screen. When the privacy agreement is already stored, it marks the launch as not first
 * and hands over to Home at once; otherwise it shows FragPrivacy in the container.
 */
package com.teltezo.treadmilltrails.activities;

import android.content.Intent;
import android.os.Bundle;

import com.teltezo.treadmilltrails.R;
import com.teltezo.treadmilltrails.fragments.FragPrivacy;
import com.teltezo.treadmilltrails.global.Shared;
import com.teltezo.treadmilltrails.utils.PreferenceHelper;

/**
 * The launcher. Shows the privacy policy until it has been agreed, then goes straight to Home.
 */
public class SplashActivity extends BaseActivity {

    @Override
    public void onPermissionsGranted(int requestCode) {

    }

    @Override
    public void onNoPermissionsGranted(int requestCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before setContentView, so an agreed user never sees this layout. Setting
        // firstLoad to false keeps a HOME clip from opening Home again.
        if (PreferenceHelper.getAgreePrivacy(this)) {
            Shared.firstLoad = false;
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);
        // A recreated activity gets its FragPrivacy back from the fragment manager's saved state,
        // so it is only added on the first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragPrivacy()).commit();
        }
    }
}
