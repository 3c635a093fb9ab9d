package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

/**
 * Stands in for Google Mobile Ads' NativeAdOptions (old API). The stand-in's ads carry no video,
 * so the options change nothing.
 */
public final class NativeAdOptions {

    public static final class Builder {
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
