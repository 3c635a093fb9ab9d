package com.facebook.ads;

/** Stands in for Facebook Audience Network's InterstitialAdListener: AdListener plus the full-screen callbacks. */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
