package com.google.android.gms.ads;

/**
 * Stands in for Google Mobile Ads' AdListener (old API): callbacks of an interstitial or an
 * AdLoader, all no-ops until overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
