// Stand-in for Google Cast (there is no Cast device here): only the members the app calls.
package com.google.android.gms.cast;

public class MediaLoadOptions {
    private boolean autoplay;
    private long playPosition;

    public static class Builder {
        private final MediaLoadOptions options = new MediaLoadOptions();

        public Builder setAutoplay(boolean autoplay) {
            options.autoplay = autoplay;
            return this;
        }

        public Builder setPlayPosition(long playPosition) {
            options.playPosition = playPosition;
            return this;
        }

        public MediaLoadOptions build() {
            return options;
        }
    }
}
