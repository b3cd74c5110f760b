// Stand-in for Google Cast (there is no Cast device here): only the members the app calls.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;

public interface RemoteMediaClient {
    void load(MediaInfo mediaInfo, MediaLoadOptions options);
}
