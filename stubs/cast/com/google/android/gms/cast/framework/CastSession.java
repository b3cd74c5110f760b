// Stand-in for Google Cast (there is no Cast device here): only the members the app calls.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/** A session with a Cast device; none can start here, so none is ever handed out. */
public abstract class CastSession extends Session {
    public abstract RemoteMediaClient getRemoteMediaClient();
}
