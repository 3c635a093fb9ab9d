package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Google Mobile Ads' AdLoader (old API), without network: each loadAd delivers one
 * plain content ad (text only: no images, no logo) to the content-ad listener on the main looper,
 * so the app's native-ad code runs.
 */
public final class AdLoader {
    private final NativeContentAd.OnContentAdLoadedListener contentAdListener;

    private AdLoader(NativeContentAd.OnContentAdLoadedListener contentAdListener) {
        this.contentAdListener = contentAdListener;
    }

    /**
     * Always serves one fixed text-only content ad, where the real loader requests one for its
     * unit id and can fail.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (contentAdListener != null) {
                    contentAdListener.onContentAdLoaded(new PlainContentAd());
                }
            }
        });
    }

    /** Only the content-ad listener matters: the one ad always loads, so no failure is reported. */
    public static final class Builder {
        private NativeContentAd.OnContentAdLoadedListener contentAdListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            this.contentAdListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        /**
         * The listener is dropped, so no failure or click is ever reported to it, unlike the real
         * SDK.
         */
        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(contentAdListener);
        }
    }

    /** The one ad the stand-in serves: four texts, no pictures. */
    private static final class PlainContentAd extends NativeContentAd {
        @Override
        public CharSequence getHeadline() {
            return "Stand-in ad";
        }

        @Override
        public List<NativeAd.Image> getImages() {
            return new ArrayList<NativeAd.Image>();
        }

        @Override
        public CharSequence getBody() {
            return "A plain text ad served without network.";
        }

        @Override
        public NativeAd.Image getLogo() {
            return null;
        }

        @Override
        public CharSequence getCallToAction() {
            return "Open";
        }

        @Override
        public CharSequence getAdvertiser() {
            return "Ads stand-in";
        }
    }
}
