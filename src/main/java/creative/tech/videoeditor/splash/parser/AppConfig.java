/*
 * Holds process-wide static settings for the splash and exit screens: the service and image base
 * addresses, the app id appended to request paths, links filled from server replies, and shared
 * app lists. It also wraps string storage in SharedPreferences, in a file named after the app_name
 * resource, and checks for an active connection.
 */
package creative.tech.videoeditor.splash.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import creative.tech.videoeditor.R;

import java.util.ArrayList;

public class AppConfig {

    public static String serviceUrl = "http://service.example/dj/service/";

    public static String appId = "YOUR_APP_ID";

    public static String privacyLink;

    public static String acLink;

    public static String appLinkPath = "/app_link/sample_pubads/";

    public static String imagesUrl = "http://service.example/dj/images/";

    public static String appName;
    private static AppConfig instance;
    public static boolean rated = false;

    public static ArrayList<AppInfo> splashApps = new ArrayList<AppInfo>();
    public static ArrayList<AppInfo> exitApps = new ArrayList<AppInfo>();

    /**
     * Refreshes the static appName from the context on every call, even when the single shared
     * instance already exists.
     */
    public static AppConfig getInstance(Context context) {
        appName = context.getString(R.string.app_name);
        if (instance == null)
            instance = new AppConfig();
        return instance;
    }

    /**
     * Gives an empty string when the context is null or the key has never been saved.
     */
    public static String getPref(Context context, String key) {
        String returnString = "";
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(context
                    .getString(R.string.app_name), Context.MODE_PRIVATE);
            returnString = preferences.getString(key, "");
        }
        return returnString;
    }

    /**
     * Unlike getPref, needs a non-null context; commit writes synchronously and blocks the calling
     * thread until stored.
     */
    public static void savePref(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(context
                .getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network gives null info, which yields false.
        return netInfo != null && netInfo.isConnected();
    }

}
