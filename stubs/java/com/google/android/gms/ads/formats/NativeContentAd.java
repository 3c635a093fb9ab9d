/*
 * Declares abstract content-ad asset getters and a load listener; nothing is implemented.
 */
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Stands in for Google Mobile Ads' NativeContentAd (old API): the assets of a content ad and the
 * listener an AdLoader delivers it to.
 */
public abstract class NativeContentAd extends NativeAd {

    public abstract CharSequence getHeadline();

    public abstract List<NativeAd.Image> getImages();

    public abstract CharSequence getBody();

    public abstract NativeAd.Image getLogo();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getAdvertiser();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
