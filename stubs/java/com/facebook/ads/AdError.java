package com.facebook.ads;

/** Stands in for Facebook Audience Network's AdError: why an ad failed to load. */
public class AdError {
    /** The code of a request that got no ad, as in the real SDK. */
    public static final int NO_FILL_ERROR_CODE = 1001;

    /**
     * There are no getters here, unlike the real AdError's getErrorCode and getErrorMessage.
     */
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
