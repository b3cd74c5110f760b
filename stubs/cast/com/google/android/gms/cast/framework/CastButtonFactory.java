// Stand-in for Google Cast (there is no Cast device here): only the members the app calls.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

/** There are no Cast routes here, so the button is left with none. */
public class CastButtonFactory {
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
    }
}
