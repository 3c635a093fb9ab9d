/*
 * Home screen that also shows a horizontal strip of other apps. The strip starts from whatever
 * AppConfig.splashApps already holds, and while the activity is resumed a connectivity receiver
 * calls onNetworkChanged, which either starts a fetch whose result returns through onAppsLoaded or
 * falls back to the cached JSON. Every path that gets a list stores it in the static
 * AppConfig.splashApps before showing it, so a recreated activity starts from the last list.
 */
package creative.tech.videoeditor.splash.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import creative.tech.videoeditor.R;
import creative.tech.videoeditor.activity.MyCreationActivity;
import creative.tech.videoeditor.activity.ToolsActivity;
import creative.tech.videoeditor.splash.adapters.SplashAdapter;
import creative.tech.videoeditor.splash.parser.AppConfig;
import creative.tech.videoeditor.splash.parser.AppDataFetcher;
import creative.tech.videoeditor.splash.parser.AppInfo;
import creative.tech.videoeditor.splash.parser.NetworkChangeReceiver;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher and home screen: Start opens the tools, My Creation the saved files, and a strip shows
 * more apps. Back asks ExitActivity, which returns RESULT_OK when the user leaves the app.
 */
public class SplashActivity extends AppCompatActivity implements View.OnClickListener, AppDataFetcher.AppsCallback {
    /**
     * Request code that lets onActivityResult tell the exit screen's reply apart.
     */
    private static final int REQUEST_EXIT = 1;

    private RecyclerView appList;
    /**
     * Created anew on each resume and unregistered on each pause, so only one is registered at a
     * time.
     */
    private NetworkChangeReceiver networkReceiver;
    /**
     * Created in onCreate, which runs before onResume registers the receiver, so onNetworkChanged
     * always finds it set.
     */
    private AppDataFetcher linkLoader;

    private void showApps(ArrayList<AppInfo> apps) {
        // A fresh SplashAdapter each time; the old one is dropped rather than updated.
        appList.setAdapter(new SplashAdapter(this, apps));
    }

    /**
     * Offline fallback from the cached "splash_json" preference, read as ExitActivity reads
     * "exit_json". Nothing changes if it is empty, status is false or it does not parse.
     */
    private void loadCachedApps() {
        // An accepted value is an object with status true and a data array, and optionally ac_link
        // and privacy_link.
        String loadedData = AppConfig.getPref(this, "splash_json");
        if (!TextUtils.isEmpty(loadedData)) {
            try {
                JSONObject app_link_obj = new JSONObject(loadedData);
                // getBoolean and getJSONArray throw JSONException when status or data is missing,
                // which the catch below turns into a logged no-op.
                if (app_link_obj.getBoolean("status")) {
                    // Empty links leave the values already in AppConfig in place.
                    if (!TextUtils.isEmpty(app_link_obj.optString("ac_link"))) {
                        AppConfig.acLink = app_link_obj.optString("ac_link");
                    }
                    if (!TextUtils.isEmpty(app_link_obj.optString("privacy_link"))) {
                        AppConfig.privacyLink = app_link_obj.optString("privacy_link");
                    }
                    ArrayList<AppInfo> apps = linkLoader.parseApps(app_link_obj.getJSONArray("data"));
                    // A null result leaves the strip showing what it already showed.
                    if (apps != null) {
                        AppConfig.splashApps = apps;
                        showApps(AppConfig.splashApps);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by NetworkChangeReceiver: online the apps are fetched again, offline they come from
     * the cache.
     */
    public void onNetworkChanged() {
        if (AppConfig.isNetworkAvailable(this)) {
            linkLoader.fetchApps(this, "app_link/sample_studio_splash", false);
        } else {
            loadCachedApps();
        }
    }

    /**
     * A failed fetch (null) keeps the apps already shown.
     */
    @Override
    public void onAppsLoaded(ArrayList<AppInfo> apps, boolean exit) {
        if (apps != null) {
            AppConfig.splashApps = apps;
        }
        // Runs on failure too, redrawing the previous list.
        showApps(AppConfig.splashApps);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnStart) {
            startActivity(new Intent(this, ToolsActivity.class));
        } else if (v.getId() == R.id.btnMyCreation) {
            startActivity(new Intent(this, MyCreationActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // This activity stays open under ExitActivity and finishes only on a RESULT_OK reply.
        startActivityForResult(new Intent(this, ExitActivity.class), REQUEST_EXIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ExitActivity returns RESULT_OK only after Done in its thanks dialog.
        if (requestCode == REQUEST_EXIT && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        linkLoader = new AppDataFetcher();
        findViewById(R.id.btnStart).setOnClickListener(this);
        findViewById(R.id.btnMyCreation).setOnClickListener(this);
        appList = (RecyclerView) findViewById(R.id.rvSplashApps);
        // Horizontal and not reversed, so the strip scrolls sideways from the start of the list.
        appList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Shows whatever list an earlier load stored, before any network event arrives.
        showApps(AppConfig.splashApps);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new NetworkChangeReceiver(this);
        // Listens only while the activity is in the foreground.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
