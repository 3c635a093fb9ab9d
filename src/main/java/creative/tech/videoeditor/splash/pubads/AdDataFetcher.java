/*
 * Fetches ad entries from the remote service and hands them to the caller. The flow matches the
 * app list fetch: one Volley queue per call, an address built from AppConfig, and the raw reply
 * saved to preferences. Every failure ends in onAdsLoaded(null). Here the reply is always stored
 * under "ads_json", no links are copied into AppConfig, and each entry also carries a banner and a
 * description.
 */
package creative.tech.videoeditor.splash.pubads;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import creative.tech.videoeditor.splash.parser.AppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdDataFetcher {

    AdsCallback callback;

    /**
     * Besides name, link and icon, each element needs "banner" and "desc". A banner value of
     * "b.png" becomes imagesUrl + "b.png". If any field is missing, the whole list becomes null;
     * an empty array gives an empty list.
     */
    public ArrayList<AdItem> parseAds(JSONArray jsonArr) {
        ArrayList<AdItem> ads = new ArrayList<AdItem>();
        try {
            for (int i = 0; i < jsonArr.length(); i++) {
                AdItem ad = new AdItem();
                ad.setName(jsonArr.getJSONObject(i).getString("application_name"));
                ad.setLink(jsonArr.getJSONObject(i).getString("application_link"));
                ad.setIcon(jsonArr.getJSONObject(i).getString("icon_link"));
                ad.setBanner(AppConfig.imagesUrl + jsonArr.getJSONObject(i).getString("banner"));
                ad.setDescription(jsonArr.getJSONObject(i).getString("desc"));
                ads.add(ad);
            }
        } catch (Exception e) {
            ads = null;
        }
        return ads;

    }

    // The given context must implement AdsCallback; it receives the result.
    public void fetchAds(final Context context, String path) {
        try {
            // One queue per call, stopped once its request has answered, so its threads end.
            final RequestQueue rq = Volley.newRequestQueue(context);
            // Same address shape as the app fetch: serviceUrl, then path, a slash, and appId.
            String url = AppConfig.serviceUrl + path + "/" + AppConfig.appId;
            rq.add(new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Stopped first so the queue ends even when parsing below throws.
                            rq.stop();
                            try {

                                Log.e("reponseads", response.toString());
                                if (response != null) {

                                    // Saved before the status check, so replies with status false
                                    // overwrite the stored copy too.
                                    AppConfig.savePref(context, "ads_json", response.toString());

                                    // A missing status or data key throws, and the catch below
                                    // reports null.
                                    if (response.getBoolean("status")) {
                                        JSONArray resp = response.getJSONArray("data");

                                        if (resp != null) {
                                            callback = (AdsCallback) context;
                                            // parseAds may return null for a malformed entry, so a
                                            // true status can still deliver null.
                                            callback.onAdsLoaded(parseAds(resp));
                                        } else {
                                            callback = (AdsCallback) context;
                                            callback.onAdsLoaded(null);
                                        }
                                    } else {
                                        callback = (AdsCallback) context;
                                        callback.onAdsLoaded(null);
                                    }
                                } else {
                                    callback = (AdsCallback) context;
                                    callback.onAdsLoaded(null);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                callback = (AdsCallback) context;
                                callback.onAdsLoaded(null);
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP failures end here with a null result, like a bad reply.
                    rq.stop();
                    callback = (AdsCallback) context;
                    callback.onAdsLoaded(null);
                }

            }

            ));
        } catch (Exception e) {
            // Catches failures while building the queue or request; the caller is told right away
            // on its own thread.
            e.printStackTrace();
            callback = (AdsCallback) context;
            callback.onAdsLoaded(null);
        }
    }

    /**
     * Implemented by the Context passed to fetchAds; ads is null on every failure path.
     */
    public interface AdsCallback {
        public void onAdsLoaded(ArrayList<AdItem> ads);
    }

}
