/*
 * Application subclass that starts the push-notification, ad, image-loading and Sugar ORM
 * libraries as the process starts, then fetches ad unit IDs from the URL in R.string.Ads_url and
 * stores them in the default SharedPreferences. The fetch goes through one lazily created Volley
 * RequestQueue, reached via the static instance that onCreate sets, so getInstance returns null
 * until onCreate has run. The IDs are stored under plain keys such as "banner", "interstitial" or
 * "fb_native".
 */
package com.evsaria.mspm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.onesignal.OneSignal;
import com.orm.SugarApp;
import com.orm.SugarContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NDES_AppController extends SugarApp {

    public static final String TAG = NDES_AppController.class.getSimpleName();
    private RequestQueue mRequestQueue;
    /**
     * Assigned in onCreate; until then getInstance returns null.
     */
    private static NDES_AppController mInstance;



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }

    @Override
    public void onCreate() {

        // The notification and ad SDKs start before super.onCreate; with
        // inFocusDisplaying(Notification), a push that arrives while the app is in front is shown
        // as a system notification.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        AudienceNetworkAds.buildInitSettings(this).initialize();

        AdSettings.addTestDevice("2285de0a-cdec-446e-8d8f-5f2458ea2a86");

        super.onCreate();
        mInstance = this;
        SugarContext.init(NDES_AppController.this);

        Fresco.initialize(this);


        String url= this.getString(R.string.Ads_url) ;

        // The response must be a JSON array of objects; Volley runs the request off the main
        // thread and calls both listeners on the main thread.
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());
                        // Every element writes the same ten keys, so the values from the last
                        // element that parsed fully are the ones that stay; an element missing any
                        // field throws before apply, so none of that element's values are saved.
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject jsonAdsObj = response.getJSONObject(i);
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NDES_AppController.this.getApplicationContext());
                                SharedPreferences.Editor editorsave = prefs.edit();
                                editorsave.putString("appid", jsonAdsObj.getString("ggl_app_id"));
                                editorsave.putString("banner", jsonAdsObj.getString("ggl_banner_id"));
                                editorsave.putString("interstitial", jsonAdsObj.getString("ggl_interstitial_id"));
                                editorsave.putString("interstitial_video", jsonAdsObj.getString("ggl_interstitial_video"));
                                editorsave.putString("reward_id", jsonAdsObj.getString("ggl_reward_id"));
                                editorsave.putString("native_id", jsonAdsObj.getString("ggl_native_id"));
                                editorsave.putString("fb_banner", jsonAdsObj.getString("fb_banner_id"));
                                editorsave.putString("fb_interstitial", jsonAdsObj.getString("fb_interstitial_id"));
                                editorsave.putString("fb_native", jsonAdsObj.getString("fb_native_id"));
                                editorsave.putString("startapp_id", jsonAdsObj.getString("startapp_id"));
                                editorsave.apply();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch is only logged; IDs saved by an earlier run stay as they were.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        });


        // mInstance was assigned a few lines up, so getInstance is non-null at this point.
        NDES_AppController.getInstance().addToRequestQueue(req);
    }

    public static synchronized NDES_AppController getInstance() {
        return mInstance;
    }

    /**
     * Created on first use from the application context, so the queue holds no activity.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // All requests share one tag, so they can be matched as a group, for example by
        // RequestQueue.cancelAll(TAG).
        req.setTag(TAG);
        getRequestQueue().add(req);
    }


}
