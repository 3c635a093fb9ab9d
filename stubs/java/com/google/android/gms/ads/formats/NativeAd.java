package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stands in for Google Mobile Ads' NativeAd (old API): the base of native ad formats, with its
 * Image asset.
 */
public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
