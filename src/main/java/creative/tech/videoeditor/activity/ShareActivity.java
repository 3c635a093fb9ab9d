/*
 * Shows the exported file at MyApplication.outputPath and lets the user preview it, share it or
 * leave. The intent extra "isMP3" sets shareType. bindViews uses it to pick the preview, and
 * onClick uses it to pick the MIME type of the shared stream. onCreate starts three ads: one
 * interstitial that shows as soon as it loads, a native ad placed in a holder, and a second
 * interstitial kept for leaving. Leaving shows that second ad if it is ready, then restarts at
 * SplashActivity in a cleared task. A delayed rating dialog may also appear.
 */
package creative.tech.videoeditor.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.like.LikeButton;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.splash.activities.SplashActivity;
import creative.tech.videoeditor.splash.parser.AppConfig;

import renveno.android.mobile.total.videomaker.slideshow.MyApplication;

import java.io.File;
import java.util.List;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener, InterstitialAdListener {
    /**
     * The five star buttons of the rating dialog are assigned in showRateDialog and read by its
     * delayed runnables. They stay null until the dialog has been built.
     */
    LikeButton starFive;
    LikeButton starFour;
    LikeButton starOne;
    LikeButton starThree;
    LikeButton starTwo;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private InterstitialAd adMobInterstitial;
    private ImageView fullScreenView;
    private ImageView homeButton;
    private ImageView instagramButton;
    private ImageView moreButton;
    private TextView pathText;
    private ImageView shareImage;
    /**
     * Rebuilt on every onClick from outputPath: a content URI from API 23 upward, and a file URI
     * below that.
     */
    private Uri shareUri;
    /**
     * 0 is video, 1 is audio and 2 is GIF, read from the "isMP3" extra with 0 as the default. Any
     * other value leaves the preview images unset and is shared as video.
     */
    private int shareType;
    private ImageView twitterButton;
    private ImageView whatsappButton;
    private ImageView facebookButton;


    /**
     * Each asset view is registered with the ad view before its content is filled in and before
     * setNativeAd, so the ad view knows which child shows which asset. The text assets are cast to
     * TextView, so the layout must use TextViews for those ids.
     */
    private void populateNativeAd(com.google.android.gms.ads.formats.NativeContentAd nativeAd, NativeContentAdView adView) {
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

        // Only the first image is used when there are several. With none, the image view keeps
        // whatever the layout gave it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeAd.getLogo();

        // INVISIBLE rather than GONE keeps the logo's space in the layout when the ad has no logo.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }


    /**
     * Runs only while AppConfig.rated is false. rateApp sets it to true, so once rateApp has
     * run, later visits skip the dialog for as long as it stays true.
     */
    private void scheduleRateDialog() {
        if (!AppConfig.rated) {
            // The dialog opens 2000 ms after onCreate, unless the screen has been left by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Both flags are checked because the user may have left the screen before the
                    // 2000 ms delay runs out, and a dialog cannot be shown for an activity that is
                    // finishing or gone.
                    if (!isFinishing() && !isDestroyed()) {
                        showRateDialog();
                    }
                }
            }, 2000);
        }
    }

    /**
     * Builds a full-screen translucent dialog from layout_rate, wires its close and rate buttons,
     * animates the five stars and then shows it. The star fields are set here because the delayed
     * runnables below read them after this method returns.
     */
    private void showRateDialog() {
        final Dialog rateDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        // The 1.0 factor keeps the full display size: a 1080 x 1920 screen gives a 1080 x 1920
        // dialog window.
        int dialogViewHeight = (int) (1.0 * screenHeight);
        int dialogViewWidth = (int) (1.0 * screenWidth);

        rateDialog.setCancelable(true);
        // The key listener below also consumes Back, so the dialog closes only through the close
        // button or the rate button.
        rateDialog.setCanceledOnTouchOutside(false);
        rateDialog.getWindow().setLayout(dialogViewWidth, dialogViewHeight);

        rateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        rateDialog.setContentView(R.layout.layout_rate);

        TextView textView = (TextView) rateDialog.findViewById(R.id.durec_rate_msg);
        // app_name_rate is a format string whose placeholder receives the app name.
        textView.setText(String.format(getString(R.string.app_name_rate), getString(R.string.app_name)));

        ImageView closeButton = (ImageView) rateDialog.findViewById(R.id.durec_rate_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
            }
        });


        TextView rateBtn = (TextView) rateDialog.findViewById(R.id.durec_rate_btn);
        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rateApp runs before dismiss, so the store is launched while the dialog is still
                // on screen.
                rateApp();
                rateDialog.dismiss();
            }
        });

        ImageView rateHand = (ImageView) rateDialog.findViewById(R.id.durec_rate_hand);

        rateHand.setAnimation(AnimationUtils.loadAnimation(this, R.anim.rate_anim));

        starOne = (LikeButton) rateDialog.findViewById(R.id.durec_rate_star_one);
        starTwo = (LikeButton) rateDialog.findViewById(R.id.durec_rate_star_two);
        starThree = (LikeButton) rateDialog.findViewById(R.id.durec_rate_star_three);
        starFour = (LikeButton) rateDialog.findViewById(R.id.durec_rate_star_four);
        starFive = (LikeButton) rateDialog.findViewById(R.id.durec_rate_star_five);

        // Light up the stars one after another, then lock them
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // callOnClick needs API 15, which is why this branch checks the version and the other
            // branch uses performClick. Each runnable posts the next one 150 ms later, so the
            // stars fire at about 0, 150, 300, 450 and 600 ms.
            starOne.callOnClick();

            // Each delay counts from when the previous runnable ran, which is why every step uses
            // a constant 150 ms instead of a growing delay.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        starTwo.callOnClick();
                    }

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                starThree.callOnClick();
                            }
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                        starFour.callOnClick();
                                    }
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                                starFive.callOnClick();
                                                // All five stars are made unclickable only after
                                                // star five fires, so taps during the first 600 ms
                                                // still reach them.
                                                starOne.setClickable(false);
                                                starTwo.setClickable(false);
                                                starThree.setClickable(false);
                                                starFour.setClickable(false);
                                                starFive.setClickable(false);
                                            }
                                        }
                                    }, 150);
                                }
                            }, 150);
                        }
                    }, 150);
                }
            }, 150);
        } else {
            // performClick exists on every API level, so this branch repeats the same five-step
            // chain without the version checks.
            starOne.performClick();

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    starTwo.performClick();

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            starThree.performClick();
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    starFour.performClick();
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            starFive.performClick();
                                            starOne.setClickable(false);
                                            starTwo.setClickable(false);
                                            starThree.setClickable(false);
                                            starFour.setClickable(false);
                                            starFive.setClickable(false);
                                        }
                                    }, 150);
                                }
                            }, 150);
                        }
                    }, 150);
                }
            }, 150);
        }

        rateDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true; // Consume the event
                }
                return false;
            }
        });

        rateDialog.show();
    }


    /**
     * Finds the views, reads shareType and sets up the preview for it. shareType is read before
     * the click listener and the preview branches run, because both of them test it.
     */
    private void bindViews() {
        shareImage = (ImageView) findViewById(R.id.iv_Share);
        fullScreenView = (ImageView) findViewById(R.id.full_screen);
        shareType = getIntent().getIntExtra("isMP3", 0);

        Log.i("jj", "bind: " + MyApplication.outputPath);

        fullScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Audio and video open in an outside player through ACTION_VIEW on a file URI. A
                // GIF opens in a full-screen dialog inside the app instead.
                if (shareType == 1) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(MyApplication.outputPath)), "audio/*");
                    startActivity(intent);
                } else if (shareType == 0) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(MyApplication.outputPath)), "video/*");
                    startActivity(intent);
                } else if (shareType == 2) {
                    final Dialog zoomDialog = new Dialog(ShareActivity.this);
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    ShareActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int height = (int) (1.0 * displayMetrics.heightPixels);
                    int width = (int) (1.0 * displayMetrics.widthPixels);
                    zoomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    zoomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    zoomDialog.cancel();
                    zoomDialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
                    zoomDialog.setContentView(R.layout.creationzoom);
                    zoomDialog.getWindow().setLayout(width, height);
                    ImageView zoomImage = (ImageView) zoomDialog.findViewById(R.id.iv_creationzoom);

                    // Loading through GlideDrawableImageViewTarget lets an animated GIF play in
                    // the zoom view.
                    GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(zoomImage);
                    Glide.with(ShareActivity.this).load(MyApplication.outputPath)
                            .into(target);

                    zoomDialog.show();
                }
            }
        });

        homeButton = (ImageView) findViewById(R.id.txtHome);
        homeButton.setOnClickListener(this);

        if (shareType == 1) {

            // Audio has no frame to show, so the preview view is padded by 70 px on each side and
            // spun with the rotate animation. onDestroy clears that animation.
            shareImage.setPadding(70, 70, 70, 70);
            shareImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
            // The gray filter tints the audio icon drawn in the tap target.
            fullScreenView.setColorFilter(Color.GRAY);
            fullScreenView.setImageResource(R.mipmap.ic_mp3);
        } else if (shareType == 0) {

            // Both memory and disk caching are skipped, so a file rewritten at the same path shows
            // its new first frame instead of an old one.
            Glide.with(this).load(MyApplication.outputPath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(shareImage);

            fullScreenView.setImageResource(R.drawable.playbtn);
        } else if (shareType == 2) {
            GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(shareImage);

            // The GIF icon is shown while the animated image loads.
            Glide.with(this).load(MyApplication.outputPath).placeholder(R.mipmap.ic_gif).into(target);
            fullScreenView.setImageResource(R.mipmap.ic_gif);
        }
        pathText = (TextView) findViewById(R.id.ic_path);
        // Shows the raw file path of the output to the user.
        pathText.setText(MyApplication.outputPath);

        moreButton = (ImageView) findViewById(R.id.ivMore);
        moreButton.setOnClickListener(this);

        facebookButton = (ImageView) findViewById(R.id.ivFacebook);
        facebookButton.setOnClickListener(this);

        twitterButton = (ImageView) findViewById(R.id.ivTwitter);
        twitterButton.setOnClickListener(this);

        instagramButton = (ImageView) findViewById(R.id.ivInsta);
        instagramButton.setOnClickListener(this);

        whatsappButton = (ImageView) findViewById(R.id.ivWhatsapp);
        whatsappButton.setOnClickListener(this);

    }

    /**
     * Requests one native content ad. On success, an ad view is inflated, filled by
     * populateNativeAd and swapped into fl_adplaceholder, which becomes visible only then. A
     * failure is only logged and leaves the placeholder as it was.
     */
    private void loadNativeAd() {
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(this,
                getString(R.string.admob_native));

        builder.forContentAd(new com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(com.google.android.gms.ads.formats.NativeContentAd ad) {
                FrameLayout frameLayout =
                        (FrameLayout) findViewById(R.id.fl_adplaceholder);

                // The view is inflated without a parent because addView attaches it a few lines
                // later.
                NativeContentAdView adView = (NativeContentAdView)
                        getLayoutInflater()
                                .inflate(R.layout.ad_content_big, null);

                populateNativeAd(ad, adView);

                // The holder is cleared first, so a later load replaces the ad instead of stacking
                // a second one.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                frameLayout.setVisibility(View.VISIBLE);

            }
        });

        // Video ads in the native slot start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        builder.withNativeAdOptions(new com.google.android.gms.ads.formats.NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build());

        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("rina", "Failed to load native ad:: " + errorCode);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * The listener is this activity, so the callbacks below handle this ad. onAdLoaded shows it at
     * once, which puts it over the share screen as soon as it arrives.
     */
    private void loadFacebookInterstitial() {
        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_interstitial));
        facebookInterstitial.setAdListener(this);
        facebookInterstitial.loadAd();
    }

    /**
     * Builds the interstitial used on exit. Its onAdClosed requests a new ad, then restarts at
     * SplashActivity with NEW_TASK and CLEAR_TASK. That drops this screen and everything under it
     * from the back stack.
     */
    private InterstitialAd createAdMobInterstitial() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadAdMobInterstitial();
                startActivity(new Intent(ShareActivity.this, SplashActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
            }
        });

        return interstitialAd;
    }

    /**
     * Needs the field to be set first. onCreate calls createAdMobInterstitial before this method.
     */
    private void loadAdMobInterstitial() {
        adMobInterstitial.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Both branches end at SplashActivity: directly here, or through onAdClosed() of the listener set in
     * createAdMobInterstitial.
     */
    private void showInterstitialOrExit() {
        // isLoaded is false while a request is still in flight or after a failed load. In that
        // case the user moves on at once, without waiting for the ad.
        if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
        } else {
            startActivity(new Intent(ShareActivity.this, SplashActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        }
    }

    @Override
    public void onAdLoaded(com.facebook.ads.Ad ad) {
        // Load errors go to the empty onError, so nothing is shown in that case.
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            facebookInterstitial.show();
        }
    }

    @Override
    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {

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

    /**
     * Dismissing this interstitial does nothing more, and the user stays on the share screen.
     */
    @Override
    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

    }

    /**
     * The market: scheme opens the store listing for this package. If no app can handle it,
     * ActivityNotFoundException is caught and a toast is shown. rated is set first, so it stays
     * true even when the store cannot be opened.
     */
    public void rateApp() {
        AppConfig.rated = true;

        Uri uri = Uri.parse("market://details?id=" + getPackageName());

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never simply resumes the previous activity.
        showInterstitialOrExit();
    }

    @Override
    public void onClick(View v) {
        Intent sendIntent;
        if (shareType == 1) {
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("audio/*");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " Create By : " + "https" +
                    "://play.google.com/store/apps/details?id=" + getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 upward, the file is wrapped by FileProvider. The authority string
                // must match a provider declared for it, or getUriForFile throws
                // IllegalArgumentException.
                shareUri = FileProvider.getUriForFile(ShareActivity.this, "creative.tech.videoeditor.provider", new File(MyApplication.outputPath));
            } else {
                // Below API 23, the raw file URI is passed as the stream.
                shareUri = Uri.fromFile(new File(MyApplication.outputPath));
            }
            sendIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        } else if (shareType == 2) {

            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/gif");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " Create By : " + "https" +
                    "://play.google.com/store/apps/details?id=" + getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                shareUri = FileProvider.getUriForFile(ShareActivity.this, "creative.tech.videoeditor.provider", new File(MyApplication.outputPath));
            } else {
                shareUri = Uri.fromFile(new File(MyApplication.outputPath));
            }
            sendIntent.putExtra(Intent.EXTRA_STREAM, shareUri);

        } else {
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("video/*");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " Create By : " + "https" +
                    "://play.google.com/store/apps/details?id=" + getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                shareUri = FileProvider.getUriForFile(ShareActivity.this, "creative.tech.videoeditor.provider", new File(MyApplication.outputPath));
            } else {
                shareUri = Uri.fromFile(new File(MyApplication.outputPath));
            }
            sendIntent.putExtra(Intent.EXTRA_STREAM, shareUri);

        }
        // Each app button pins the intent to one package. If that app is missing, startActivity
        // throws, and the catch turns this into a toast. ivMore sets no package and shows the
        // system chooser instead.
        switch (v.getId()) {
            case R.id.ivFacebook:
                try {
                    sendIntent.setPackage("com.facebook.katana");
                    startActivity(sendIntent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.ivInsta:
                try {
                    sendIntent.setPackage("com.instagram.android");
                    startActivity(sendIntent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.ivMore:
                startActivity(Intent.createChooser(sendIntent, "Share Image using"));
                return;
            case R.id.ivTwitter:
                try {
                    sendIntent.setPackage("com.twitter.android");
                    startActivity(sendIntent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(this, "Twitter doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.ivWhatsapp:
                try {
                    sendIntent.setPackage("com.whatsapp");
                    startActivity(sendIntent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                    return;
                }
            // The home button takes the same path as Back, so it may also show the exit
            // interstitial.
            case R.id.txtHome:
                onBackPressed();
                return;
            default:
                return;
        }
    }

    /**
     * requestWindowFeature and the fullscreen flag must come before setContentView, because window
     * features cannot be requested once content has been added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);

        // The ads start loading before bindViews, so shareType is still unread here. None of the
        // ad code depends on it.
        loadFacebookInterstitial();
        loadNativeAd();

        adMobInterstitial = createAdMobInterstitial();
        loadAdMobInterstitial();

        // Default VM policy, so file:// URIs can be passed to other apps
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        bindViews();
        // Runs last, so the 2000 ms delay counts from after the views are bound.
        scheduleRateDialog();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only audio mode started the rotate animation in bindViews, so only that mode needs it
        // cleared.
        if (shareType == 1) {
            shareImage.clearAnimation();
        }

    }
}
