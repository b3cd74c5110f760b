package com.teltezo.treadmilltrails.api;

import android.content.Context;

public class ServiceConfigs {
    /**
     * The app's server. The system property "treadmilltrails.server" points it elsewhere; by
     * default it is this machine.
     */
    public static String getBaseUrl() {
        return System.getProperty("treadmilltrails.server", "http://localhost:8321/");
    }

    /**
     * The privacy policy page that ships with the app, so it shows with no network.
     */
    public static String getPrivacyPolicyUrl(Context context) {
        return getDefaultPrivacyPolicyUrl(context);
    }

    public static String getDefaultPrivacyPolicyUrl(Context context) {
        return "file:///android_asset/privacy_policy.html";
    }
}
