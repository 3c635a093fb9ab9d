package com.google.android.gms.ads;

/**
 * Stands in for Google Mobile Ads' VideoOptions (old API). The stand-in's ads carry no video, so
 * the options change nothing.
 */
public final class VideoOptions {

    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
