/*
 * Runs an exit screen: onCreate binds the Yes, No and privacy controls and the app grid, then
 * builds the interstitial and starts loading it. Yes shows the ad when it is loaded, and the
 * thanks dialog appears either directly or once the ad closes; its Done button sets RESULT_OK and
 * finishes, while No finishes without setting a result. The grid lists promoted apps kept in the
 * static AppConfig.exitApps, which AppDataFetcher fills through onAppsLoaded or, offline, cached
 * JSON under exit_json fills; the grid's click handler reads that same list. A
 * NetworkChangeReceiver is created and registered in each onResume and unregistered in onPause.
 */
package creative.tech.videoeditor.splash.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.splash.adapters.AppListAdapter;
import creative.tech.videoeditor.splash.horizontalgridview.HorizontalGridBase;
import creative.tech.videoeditor.splash.horizontalgridview.TwoWayGridView;
import creative.tech.videoeditor.splash.parser.AppConfig;
import creative.tech.videoeditor.splash.parser.AppDataFetcher;
import creative.tech.videoeditor.splash.parser.AppInfo;
import creative.tech.videoeditor.splash.parser.NetworkChangeReceiver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends AppCompatActivity implements View.OnClickListener, AppDataFetcher.AppsCallback {
    private TextView yesButton, noButton;
    private TwoWayGridView appGrid;
    private AppListAdapter appAdapter;
    private LinearLayout privacyLayout;
    private InterstitialAd interstitialAd;

    /**
     * Replaced by a new instance on every onResume; onPause unregisters the current one, so the
     * two calls must stay paired.
     */
    private NetworkChangeReceiver networkReceiver;
    /**
     * Created in onCreate; loadAppLinks and loadCachedApps both dereference it, so neither may run
     * earlier.
     */
    private AppDataFetcher linkLoader;


    /**
     * Must run before requestAd, which does nothing while interstitialAd is null. Of the listener
     * callbacks only onAdClosed() adds behaviour, opening the thanks dialog.
     */
    private void loadInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                showThanksDialog();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    /**
     * Builds a fresh adapter on every call instead of updating the old one; the two flags are
     * AppListAdapter's showTitle (false) and showLogo (true).
     */
    private void showApps(ArrayList<AppInfo> apps) {
        appGrid.setVisibility(View.VISIBLE);
        appAdapter = new AppListAdapter(this, apps, false, true);
        appGrid.setAdapter(appAdapter);
    }

    /**
     * Results come back through onAppsLoaded with the same flag, where only the exit path (true)
     * is acted on; checkAndLoadApps is the only caller here and always passes true.
     */
    private void loadAppLinks(boolean isExit) {
        if (isExit) {
            linkLoader.fetchApps(this, "app_link/sample_studio_exit", isExit);
        } else {
            linkLoader.fetchApps(this, "app_link/sample_studio_splash", isExit);
        }
    }

    private void bindViews() {
        appGrid = (TwoWayGridView) findViewById(R.id.rvAppList);
        yesButton = (TextView) findViewById(R.id.txtYes);
        yesButton.setOnClickListener(this);
        noButton = (TextView) findViewById(R.id.txtNo);
        noButton.setOnClickListener(this);
        privacyLayout = (LinearLayout) findViewById(R.id.llprivacypolicy);
        privacyLayout.setOnClickListener(this);

        appGrid.setOnItemClickListener(new HorizontalGridBase.OnItemClickListener() {
            @Override
            public void onItemClick(HorizontalGridBase<?> parent, View view, int position, long id) {
                try {
                    // Indexes AppConfig.exitApps, not the adapter's list; the two match only
                    // because every showApps call here passes that same list.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.exitApps.get(position)
                            .getLink())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void loadCachedApps() {
        // A missing or empty cached string skips everything, leaving exitApps and the grid as they
        // were.
        String loadedData = AppConfig.getPref(this, "exit_json");
        if (!TextUtils.isEmpty(loadedData)) {
            JSONObject app_link_obj;
            try {
                app_link_obj = new JSONObject(loadedData);
                // getBoolean throws when status is absent, and the catch below only logs it; a
                // false status likewise shows nothing.
                if (app_link_obj.getBoolean("status")) {
                    // optString yields an empty string rather than null for a missing key, so only
                    // non-empty values overwrite the stored links.
                    if (app_link_obj.optString("ac_link") != null && !TextUtils.isEmpty(app_link_obj.optString("ac_link"))) {
                        AppConfig.acLink = app_link_obj.optString("ac_link");
                    }
                    if (app_link_obj.optString("privacy_link") != null && !TextUtils.isEmpty(app_link_obj.optString("privacy_link"))) {
                        AppConfig.privacyLink = app_link_obj.optString("privacy_link");
                    }
                    // If data is absent this throws after the links above were already updated, so
                    // those links change while the grid does not.
                    JSONArray items = app_link_obj.getJSONArray("data");
                    if (items.length() != 0) {
                        AppConfig.exitApps = linkLoader.parseApps(items);
                        showApps(AppConfig.exitApps);
                    } else {  // empty app list
                        AppConfig.exitApps = new ArrayList<>();
                        showApps(AppConfig.exitApps);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showThanksDialog() {
        // The 1.0 factors below keep the dialog at the full display size, for example 1080 by 1920
        // stays 1080 by 1920.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int dHeight = (int) (metrics.heightPixels * 1.0);
        int dWidth = (int) (metrics.widthPixels * 1.0);
        // Although cancelable, the key listener below consumes Back and outside touches are off,
        // so Done is the only way shown here to close it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(dWidth, dHeight);

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.layout_thanks);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString ss1 = new SpannableString("Please press done to close.");
        // The span from 13 to 17 (end exclusive) covers the word done, since "Please press " is 13
        // characters long; only that word turns red.
        ss1.setSpan(new ForegroundColorSpan(Color.RED), 13, 13 + 4, 0); // set color
        ssb.append(ss1);
        TextView textView = (TextView) dialog.findViewById(R.id.thanks_msg);
        textView.setText(ssb, TextView.BufferType.SPANNABLE);
        TextView doneBtn = (TextView) dialog.findViewById(R.id.thankyou_btn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK reaches the calling activity only through this button; the No path
                // finishes with the default RESULT_CANCELED.
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();

            }
        });
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                // Consumes both the down and up events of Back; every other key is left to the
                // dialog's normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    private void requestAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * With no ad object or a failed isLoaded() check the dialog opens directly; otherwise it opens from
     * the listener's onAdClosed() callback.
     */
    private void showAdOrThanks() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            showThanksDialog();
        }
    }

    @Override
    public void onAppsLoaded(ArrayList<AppInfo> apps, boolean isExit) {
        // Splash results are ignored; a null list becomes an empty one, so exitApps stays
        // non-null here.
        if (isExit) {
            if (apps != null) {
                AppConfig.exitApps = apps;
                showApps(AppConfig.exitApps);
            } else {
                AppConfig.exitApps = new ArrayList<>();
                showApps(AppConfig.exitApps);
            }
        }
    }

    /**
     * Online, any apps already in exitApps appear at once and a fetch starts, so the grid may be
     * rebuilt when onAppsLoaded arrives; offline, only the cached JSON is used. exitApps.size() is
     * read directly, so the list must be non-null before this runs. Nothing in this class calls
     * it.
     */
    public void checkAndLoadApps() {
        if (AppConfig.isNetworkAvailable(this)) {
            if (AppConfig.exitApps.size() > 0) {
                showApps(AppConfig.exitApps);
            }

            loadAppLinks(true);
        } else {
            loadCachedApps();
        }
    }

    /**
     * Left empty so the system Back key does nothing; the screen closes only through No or through
     * Done in the thanks dialog.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtYes) {
            showAdOrThanks();
        } else if (v.getId() == R.id.txtNo) {
            finish();
        } else if (v.getId() == R.id.llprivacypolicy) {
            startActivity(new Intent(this, WebActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must be set before bindViews looks up views, and
        // loadInterstitial must run before requestAd or no ad is requested.
        setContentView(R.layout.activity_exit);
        linkLoader = new AppDataFetcher();
        bindViews();
        loadInterstitial(this);
        requestAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each new receiver gets this activity and listens for connectivity changes only while the
        // activity is resumed.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

}
