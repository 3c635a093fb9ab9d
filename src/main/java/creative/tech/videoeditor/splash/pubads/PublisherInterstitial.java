/*
 * Shows one full-screen ad whose content lives in static fields, so it is shared by every
 * instance. onCreate picks one of two layouts at random and binds the name, description and two
 * bitmaps. It wires an info button that toggles a policy line, hidden again after two seconds. It
 * also wires a close button and an install button that opens installUrl. Close, back and
 * destruction all clear the static ad data through reset.
 */
package creative.tech.videoeditor.splash.pubads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import creative.tech.videoeditor.R;

import java.util.ArrayList;
import java.util.Random;

public class PublisherInterstitial extends AppCompatActivity {
    private ImageView iconView;
    private ImageView bannerView;
    private ImageView closeView;
    private ImageView infoView;
    private TextView policyView;
    private TextView appNameView;
    private TextView descriptionView;
    private static Bitmap bannerBitmap;
    private static Bitmap iconBitmap;
    /**
     * Public and static, so the list is shared by the whole process and not cleared by reset.
     */
    public static ArrayList<AdItem> ads = new ArrayList<AdItem>();
    private static String adName = "";
    private static String adDescription = "";
    private static String installUrl = "";
    private static boolean iconLoaded = false;
    private static boolean bannerLoaded = false;
    /**
     * Static, yet recreated in every onCreate, so the latest screen's timer replaces the one
     * before.
     */
    private static CountDownTimer hideTimer;
    private boolean policyVisible;
    private static PublisherInterstitial instance;
    private Context context;
    private boolean layoutOne = false;

    public PublisherInterstitial() {
    }

    /**
     * Records this object as instance and clears the static ad data; Android starts the activity
     * through the no-argument constructor, so this path doesn't run for the shown screen.
     */
    public PublisherInterstitial(Context context) {
        this.context = context;
        instance = this;
        reset();
    }

    /**
     * After this the bitmaps are null, so onCreate binds empty image views.
     */
    private static void reset() {
        adName = "";
        adDescription = "";
        installUrl = "";
        bannerBitmap = null;
        iconBitmap = null;
        iconLoaded = false;
        bannerLoaded = false;
    }

    /**
     * The default onClose only clears the static ad data; a subclass can override it.
     */
    public static class CloseListener {
        public void onClose() {
            reset();
        }
    }

    private PublisherInterstitial.CloseListener closeListener;

    public void setCloseListener(PublisherInterstitial.CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void onBackPressed() {
        // Cleared before the activity finishes.
        reset();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // nextInt(100) gives 0 to 99; the 50 even values pick the first layout, the 50 odd ones
        // the second.
        int rand = new Random().nextInt(100);

        if (rand % 2 == 0) {
            setContentView(R.layout.publisher_interstitial1);
            layoutOne = true;
        } else {
            setContentView(R.layout.publisher_interstitial2);
            layoutOne = false;
            ((TextView) findViewById(R.id.txtAdsCount))
                    .setText("(" + (new Random().nextInt(500001) + 500000) + ")");
            // A fresh draw picks the 4-star or 5-star image with equal chance.
            if (new Random().nextInt(100) % 2 == 0)
                ((ImageView) findViewById(R.id.ivAdsStar))
                        .setImageResource(R.drawable.ads_star_4);
            else
                ((ImageView) findViewById(R.id.ivAdsStar))
                        .setImageResource(R.drawable.ads_star_5);

        }

        iconView = (ImageView) findViewById(R.id.ivAdsIcon);
        bannerView = (ImageView) findViewById(R.id.ivAdsBanner);
        closeView = (ImageView) findViewById(R.id.ivAdsClose);
        infoView = (ImageView) findViewById(R.id.ivAdsInfo);
        policyView = (TextView) findViewById(R.id.txtAdsPolicy);
        appNameView = (TextView) findViewById(R.id.txtAdsAppName);
        descriptionView = (TextView) findViewById(R.id.txtAdsDescription);

        // The first layout appends a random 0 to 99 followed by "0K", so a draw of 7 shows "Name
        // (70K)".
        if (layoutOne)
            appNameView.setText(adName + " (" + new Random().nextInt(100) + "0K)");
        else
            appNameView.setText(adName);
        descriptionView.setText(adDescription);
        bannerView.setImageBitmap(bannerBitmap);
        iconView.setImageBitmap(iconBitmap);

        // Hides the policy link again two seconds after it was shown
        hideTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The flag stops a late finish from acting after the user already hid the line.
                if (policyVisible) {
                    policyVisible = false;
                    policyView.setVisibility(View.GONE);
                }
            }
        };

        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding by hand cancels the timer; showing restarts the two-second countdown.
                if (policyView.getVisibility() == View.VISIBLE) {
                    policyVisible = false;
                    policyView.setVisibility(View.GONE);
                    hideTimer.cancel();
                } else {
                    policyView.setVisibility(View.VISIBLE);
                    policyVisible = true;
                    hideTimer.start();
                }
            }
        });

        policyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://adshelp.example/")));
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the data before finishing; onDestroy clears it again and notifies the
                // listener.
                reset();
                finish();
            }
        });

        findViewById(R.id.txtAdsInstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(installUrl)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(PublisherInterstitial.this, "You don't have Google Play installed",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener runs only if setCloseListener was called on this same instance.
        reset();
        if (closeListener != null) {
            closeListener.onClose();
        }
    }
}
