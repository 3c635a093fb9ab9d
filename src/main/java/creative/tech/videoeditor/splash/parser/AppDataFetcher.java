/*
 * Fetches a list of promoted apps from the remote service and hands it to the screen that asked.
 * fetchApps builds the address from AppConfig's service URL, the given path and the app id, then
 * sends a GET through Volley. On reply it saves the raw JSON in preferences under a key picked by
 * the exit flag and copies the privacy and ac links into AppConfig. It then passes the list made
 * by parseApps to the context through AppsCallback. Error paths report null, so callers must treat
 * null as "nothing to show".
 */
package creative.tech.videoeditor.splash.parser;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDataFetcher {

    AppsCallback callback;

    /**
     * Reads the three string fields of each element in order. If any element lacks one of them,
     * the whole result becomes null rather than a partial list. An empty array yields an empty
     * list.
     */
    public ArrayList<AppInfo> parseApps(JSONArray jsonArr) {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        try {
            for (int i = 0; i < jsonArr.length(); i++) {
                AppInfo info = new AppInfo();
                info.setName(jsonArr.getJSONObject(i).getString("application_name"));
                info.setLink(jsonArr.getJSONObject(i).getString("application_link"));
                info.setIcon(jsonArr.getJSONObject(i).getString("icon_link"));
                apps.add(info);
            }
        } catch (Exception e) {
            apps = null;
        }
        return apps;

    }

    // The given context must implement AppsCallback; it receives the result.
    public void fetchApps(final Context context, String path, final boolean exit) {
        try {
            // One queue per call, stopped once its request has answered, so its threads end.
            final RequestQueue rq = Volley.newRequestQueue(context);
            // With path "splash" the address is serviceUrl + "splash" + "/" + appId; serviceUrl
            // already ends with a slash.
            String url = AppConfig.serviceUrl + path + "/" + AppConfig.appId;
            rq.add(new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Stopped before any handling, so the queue ends even if the code
                            // below throws.
                            rq.stop();
                            try {

                                Log.e("reponse1", response.toString());
                                if (response != null) {

                                    // The raw reply is stored before its status is checked, so a
                                    // reply with status false is saved too.
                                    if (exit)
                                        AppConfig.savePref(context, "exit_json", response.toString());
                                    else
                                        AppConfig.savePref(context, "splash_json", response.toString());
                                    // getBoolean, getString and getJSONArray throw when a key is
                                    // missing; the catch below turns that into a null result.
                                    if (response.getBoolean("status")) {

                                        AppConfig.privacyLink = response
                                                .getString("privacy_link");
                                        AppConfig.acLink = response.getString("ac_link");

                                        JSONArray resp = response.getJSONArray("data");

                                        if (resp != null) {
                                            callback = (AppsCallback) context;
                                            // parseApps can itself return null on a malformed
                                            // entry, so the callback sees null even when status is
                                            // true.
                                            callback.onAppsLoaded(parseApps(resp), exit);
                                        }
                                    } else {
                                        callback = (AppsCallback) context;
                                        callback.onAppsLoaded(null, exit);
                                    }
                                } else {
                                    callback = (AppsCallback) context;
                                    callback.onAppsLoaded(null, exit);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                callback = (AppsCallback) context;
                                callback.onAppsLoaded(null, exit);
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP failures arrive here; the caller is told with null, as for
                    // bad replies.
                    rq.stop();
                    callback = (AppsCallback) context;
                    callback.onAppsLoaded(null, exit);
                }

            }

            ));
        } catch (Exception e) {
            // Covers failures while creating the queue or request, reported at once on the calling
            // thread rather than later.
            e.printStackTrace();
            callback = (AppsCallback) context;
            callback.onAppsLoaded(null, exit);
        }
    }

    /**
     * appsList is null on any failure; exit echoes the flag given to fetchApps, so one screen can
     * tell splash results from exit results.
     */
    public interface AppsCallback {
        public void onAppsLoaded(ArrayList<AppInfo> appsList, boolean exit);
    }

}
