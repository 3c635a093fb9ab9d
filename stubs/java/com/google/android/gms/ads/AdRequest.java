package com.google.android.gms.ads;

/**
 * Stands in for Google Mobile Ads' AdRequest (old API). The stand-in SDK never goes to the
 * network, so a request carries nothing.
 */
public final class AdRequest {
    /** The error code of a request that got no ad, as in the real SDK. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
