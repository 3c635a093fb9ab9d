/*
 * Shows a grid of tools backed by ToolListAdapter and requests several ads around it. onCreate
 * sets the layout, builds and loads an AdMob interstitial, fills a placeholder with a small AdMob
 * native content ad, and starts a com.facebook.ads interstitial that shows itself as soon as it
 * loads. Tapping a grid item either starts another activity and then tries the AdMob interstitial,
 * or, for one position, loads a native ad into a full-screen dialog while the adapter's animation
 * is paused. Back restarts SplashActivity in a fresh task instead of finishing normally.
 */
package creative.tech.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.splash.activities.SplashActivity;

import renveno.android.mobile.total.videoeditor.cutter.GallaryActivity;
import renveno.android.mobile.total.videoeditor.cutter.adapters.ToolListAdapter;
import renveno.android.mobile.total.videomaker.slideshow.ImageSelectionActivity;

import java.util.List;

public class ToolsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, InterstitialAdListener {

    /**
     * Assigned only in loadFacebookInterstitial. The null check in onAdLoaded(ad) covers any callback that
     * arrives before then.
     */
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Set in onCreate. The dialog path shares it: loadNativeDialogAd stops its animation before
     * showing the dialog, and the dialog's cancel listener starts it again.
     */
    ToolListAdapter adapter;
    private GridView menuGrid;
    /**
     * Created in onCreate by createInterstitial. loadInterstitial dereferences it without a check,
     * so it must be assigned before any load.
     */
    private InterstitialAd interstitialAd;

    //admob native ads start

    private void bindNativeAd(com.google.android.gms.ads.formats.NativeContentAd nativeAd, NativeContentAdView adView) {

        // Each setter tells the ad view which child holds which asset, so the getters below return
        // those children. The casts that follow assume these ids are TextViews and ImageViews in
        // the inflated layout.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());

        // Only the first image is shown. With an empty list the image view keeps whatever the
        // layout gave it.
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo may be missing.
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeAd.getLogo();

        // INVISIBLE rather than GONE keeps the logo's space, so the rest of the ad does not shift
        // when there is no logo.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Finally register the ad with the view.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Builds a loader for content ads only, using the unit id in R.string.admob_native. The
     * success callback inflates ad_content_small, binds it and puts it in fl_adplaceholder. A
     * failure is only logged, and the placeholder keeps the visibility its layout gives it.
     */
    private void loadAdmobNative() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native));

        builder.forContentAd(new com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(com.google.android.gms.ads.formats.NativeContentAd nativeAd) {
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder);
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.ad_content_small, null);
                bindNativeAd(nativeAd, adView);
                // Clearing first means the placeholder holds only this ad view, not one stacked on
                // an earlier one.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                frameLayout.setVisibility(View.VISIBLE);
            }
        });

        // Video assets in the ad start with sound on. The same options are built again in
        // loadNativeDialogAd.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        com.google.android.gms.ads.formats.NativeAdOptions adOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("AdsLog", "Failed to load native ad:: " + errorCode);

            }
        }).build().loadAd(new AdRequest.Builder().build());

    }

    //admob native ads end

    private void loadNativeDialogAd(){

        // Runs on each tap of the dialog position, and each run issues a new request; nothing is
        // cached. The dialog appears only once an ad arrives. On failure only a log line is
        // written, and the adapter animation keeps running because it was never stopped.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native));

            builder.forContentAd(new com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(com.google.android.gms.ads.formats.NativeContentAd nativeAd) {
                    Log.e("rr", "onContentAdLoaded: " );
                    // The ad may come after the user has left the screen; no dialog then.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    nativeAd.getLogo();

                    // Paused here and resumed by the dialog's cancel listener, so the animation
                    // does not run behind the ad dialog.
                    adapter.stopAnimation();
                    showNativeAdDialog(ToolsActivity.this,nativeAd);
                }
            });


        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        com.google.android.gms.ads.formats.NativeAdOptions adOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("h", "Failed to load native ad:: " + errorCode);

            }
        }).build().loadAd(new AdRequest.Builder().build());

    }

    /**
     * This only builds the instance. onCreate stores it in interstitialAd before loadInterstitial
     * runs, because the onAdClosed() callback requests again through that field.
     */
    private InterstitialAd createInterstitial() {

        InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_inter));
        interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Requests a new ad as soon as the shown one closes, so a later showInterstitial
                // call can find a loaded ad.
                loadInterstitial();
            }
        });
        return interstitial;
    }

    /**
     * Needs interstitialAd to be non-null. It is called from onCreate after assignment and from
     * onAdClosed.
     */
    private void loadInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showInterstitial() {
        // Showing is skipped silently when the field is null or isLoaded() returns false. Callers have
        // already started the next activity, so navigation never depends on it.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Each call replaces facebookInterstitial with a new instance. onAdLoaded(ad) reads the field,
     * so it always acts on the latest one.
     */
    private void loadFacebookInterstitial() {
        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_interstitial));
        // This activity is registered as listener before loadAd() is called, so the callbacks below are
        // in place before the request.
        facebookInterstitial.setAdListener(this);
        facebookInterstitial.loadAd();
    }

    public void showNativeAdDialog(Context context, com.google.android.gms.ads.formats.NativeContentAd nativeAd){
        // Theme_Translucent gives a full-screen window with a see-through background, and the
        // layout's ad view sits on top of it.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ad_content_dailog);
        dialog.setCancelable(true);
        // Both back-press cancelling (setCancelable(true)) and the close icon end up here. That is
        // the only place the adapter animation is restarted.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                adapter.startAnimation();
            }
        });

        ImageView closeButton = (ImageView) dialog.findViewById(R.id.ivlClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() is used instead of dismiss() so the OnCancelListener fires. A plain
                // dismiss would leave the grid animation stopped.
                dialog.cancel();
            }
        });

        // ad_content_dailog must contain a NativeContentAdView with id ncavAd. Its children use
        // the same ids as ad_content_small, so the binding below matches bindNativeAd step for
        // step.
        NativeContentAdView adView = (NativeContentAdView) dialog.findViewById(R.id.ncavAd);

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // The logo may be missing.
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeAd.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Finally register the ad with the view.
        adView.setNativeAd(nativeAd);
        // Shown only after setNativeAd, so the SDK has registered the views before the ad becomes
        // visible.
        dialog.show();
    }

    /**
     * Left empty; among these callbacks only onAdLoaded(ad) acts.
     */
    @Override
    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {

    }

    @Override
    public void onAdClicked(com.facebook.ads.Ad ad) {

    }

    @Override
    public void onLoggingImpression(com.facebook.ads.Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

    }

    @Override
    public void onAdLoaded(com.facebook.ads.Ad ad) {
        // Shows only when the instance exists and isAdLoaded() returns true; otherwise this callback does
        // nothing.
        if (this.facebookInterstitial != null && this.facebookInterstitial.isAdLoaded()) {
            this.facebookInterstitial.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called. The splash screen is started with NEW_TASK | CLEAR_TASK, which
        // clears the current task, this activity included, and makes the splash the new root.
        startActivity(new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before loadAdmobNative, whose callback looks up fl_adplaceholder through
        // findViewById on this layout.
        setContentView(R.layout.activity_tools);

        // Creation is assigned to the field before loadInterstitial, which reads the field.
        interstitialAd = createInterstitial();
        loadInterstitial();
        loadAdmobNative();
        loadFacebookInterstitial();

        // Created after the ad requests start. The ad callbacks that use it run only after a grid
        // tap, and taps need this adapter to be in place.
        adapter = new ToolListAdapter(this);
        menuGrid = (GridView) findViewById(R.id.listMenus);
        menuGrid.setAdapter(adapter);
        menuGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Three routes by tapped index. 13 opens ImageSelectionActivity, 14 shows the native ad
        // dialog and starts no activity, and any other index opens GallaryActivity. For example, a
        // tap on index 3 starts GallaryActivity with extra toolPos = 3.
        if(position==13){

            startActivity(new Intent(ToolsActivity.this, ImageSelectionActivity.class));
            // Called after startActivity, so a loaded interstitial shows on top of the newly
            // opened screen. If no ad is loaded, navigation is unaffected.
            showInterstitial();
        }else if(position == 14){
            loadNativeDialogAd();
        }else {

            Intent intent = new Intent(getApplicationContext(), GallaryActivity.class);
            intent.putExtra("toolPos", position);
            startActivity(intent);
            showInterstitial();
        }
    }
}
