/*
 * Shows the privacy policy in a WebView and handles the user's answer. A progress dialog covers
 * each page load. OK stores the agreement and then either plays the bundled first-launch clip in
 * MediaPlayerActivity, on the first launch, or opens HomeActivity, finishing the host activity in
 * both cases. Close only finishes the host activity.
 */
package com.teltezo.treadmilltrails.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.teltezo.treadmilltrails.R;
import com.teltezo.treadmilltrails.activities.HomeActivity;
import com.teltezo.treadmilltrails.activities.MediaPlayerActivity;
import com.teltezo.treadmilltrails.activities.SplashActivity;
import com.teltezo.treadmilltrails.api.ServiceConfigs;
import com.teltezo.treadmilltrails.global.ScreenType;
import com.teltezo.treadmilltrails.global.Shared;
import com.teltezo.treadmilltrails.models.SimpleVideoModel;
import com.teltezo.treadmilltrails.utils.PreferenceHelper;

import java.io.InputStream;

public class FragPrivacy extends BaseFragment {
    private View rootView;

    WebView webView;
    Button okButton, closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is reused across view recreation; onDestroyView detaches it so it can
        // be returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_privacy, container, false);
        }

        webView = rootView.findViewById(R.id.wv_privacy);
        // Page start and page finish show and hide the progress dialog.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                showProgressDialog();
            }

            // when finish loading page
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                hideProgressDialog();
            }
        });

        try {
            webView.getSettings().setJavaScriptEnabled(true);
            // The configured policy value is first opened as an asset name, and only if that
            // succeeds is it loaded as the page; any exception, such as no such asset, falls back
            // to the default policy URL.
            final String filename = ServiceConfigs.getPrivacyPolicyUrl(getContext());
            InputStream is = getResources().getAssets().open(filename);
            if (is != null) {
                // The stream is opened only to test that the asset exists, then closed at once.
                is.close();
                webView.loadUrl(ServiceConfigs.getPrivacyPolicyUrl(getContext()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            webView.loadUrl(ServiceConfigs.getDefaultPrivacyPolicyUrl(getContext()));
        }

        okButton = rootView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkButtonClicked();
            }
        });

        closeButton = rootView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseButtonClicked();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public void onOkButtonClicked() {
        PreferenceHelper.saveAgreePrivacy(getContext());

        // The first-launch flag is saved before the clip starts, so this branch runs only while
        // that flag is unset.
        if (!PreferenceHelper.getFirstLaunched(getContext())) {
            PreferenceHelper.saveFirstLaunched(getContext());

            // firstLoad is true only on this path; normal playback from the trails list sets it
            // false.
            Shared.firstLoad = true;
            Intent intent = new Intent(getContext(), MediaPlayerActivity.class);
            SimpleVideoModel video = new SimpleVideoModel();
            // An android.resource URI pointing at the bundled raw clip, passed to the player as
            // its local URL.
            video.setLocalUrl("android.resource://" + getActivity().getPackageName() + "/" + R.raw.first_launch);
            intent.putExtra("video", video);
            intent.putExtra("ScreenType", ScreenType.HOME.id());
            startActivity(intent);
        } else {

            Shared.firstLoad = false;
            startActivity(new Intent(getContext(), HomeActivity.class));
        }

        // The host activity is finished so that back navigation does not return to the policy
        // screen.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void onCloseButtonClicked() {
        // Assumes the host is a SplashActivity; closing this way leaves the agreement unsaved.
        SplashActivity splashActivity = (SplashActivity) getActivity();
        if (splashActivity != null)
            splashActivity.finish();
    }
}
