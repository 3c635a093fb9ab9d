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

    public ArrayList<AdItem> parseAds(JSONArray jsonArr) {
        ArrayList<AdItem> apps = new ArrayList<AdItem>();
        try {
            for (int i = 0; i < jsonArr.length(); i++) {
                AdItem info = new AdItem();
                info.setName(jsonArr.getJSONObject(i).getString("application_name"));
                info.setLink(jsonArr.getJSONObject(i).getString("application_link"));
                info.setIcon(jsonArr.getJSONObject(i).getString("icon_link"));
                info.setBanner(AppConfig.imagesUrl + jsonArr.getJSONObject(i).getString("banner"));
                info.setDescription(jsonArr.getJSONObject(i).getString("desc"));
                apps.add(info);
            }
        } catch (Exception e) {
            apps = null;
        }
        return apps;

    }

    // The given context must implement AdsCallback; it receives the result.
    public void fetchAds(final Context cont, String val) {
        try {
            // One queue per call, stopped once its request has answered, so its threads end.
            final RequestQueue rq = Volley.newRequestQueue(cont);
            String url = AppConfig.serviceUrl + val + "/" + AppConfig.appId;
            rq.add(new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            rq.stop();
                            try {

                                Log.e("reponseads", response.toString());
                                if (response != null) {

                                    AppConfig.savePref(cont, "ads_json", response.toString());

                                    if (response.getBoolean("status")) {
                                        JSONArray resp = response.getJSONArray("data");

                                        if (resp != null) {
                                            callback = (AdsCallback) cont;
                                            callback.onAdsLoaded(parseAds(resp));
                                        } else {
                                            callback = (AdsCallback) cont;
                                            callback.onAdsLoaded(null);
                                        }
                                    } else {
                                        callback = (AdsCallback) cont;
                                        callback.onAdsLoaded(null);
                                    }
                                } else {
                                    callback = (AdsCallback) cont;
                                    callback.onAdsLoaded(null);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                callback = (AdsCallback) cont;
                                callback.onAdsLoaded(null);
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    rq.stop();
                    callback = (AdsCallback) cont;
                    callback.onAdsLoaded(null);
                }

            }

            ));
        } catch (Exception e) {
            e.printStackTrace();
            callback = (AdsCallback) cont;
            callback.onAdsLoaded(null);
        }
    }

    public interface AdsCallback {
        public void onAdsLoaded(ArrayList<AdItem> appsList);
    }

}
