// Stand-in for Google Cast (there is no Cast device here): only the members the app calls.
package com.google.android.gms.cast.framework;

public abstract class Session {
    public abstract boolean isConnected();
}
