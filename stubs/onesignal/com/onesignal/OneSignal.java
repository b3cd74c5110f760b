// Stand-in for the OneSignal push notification SDK (no push service here): only the members the app calls.
package com.onesignal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Init and tags are kept; with no push subscription the push token is the empty string. */
public class OneSignal {
    private static String appId;
    private static final User user = new User();

    public static void initWithContext(Context context, String id) {
        appId = id;
    }

    public static User getUser() {
        return user;
    }

    public static class User {
        private final Map<String, String> tags = new HashMap<>();
        private final PushSubscription pushSubscription = new PushSubscription();

        public void addTag(String key, String value) {
            tags.put(key, value);
        }

        public PushSubscription getPushSubscription() {
            return pushSubscription;
        }
    }

    public static class PushSubscription {
        public String getToken() {
            return "";
        }
    }
}
