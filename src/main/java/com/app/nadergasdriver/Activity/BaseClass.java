package com.app.nadergasdriver.Activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.nadergasdriver.utils.API;
import com.app.nadergasdriver.utils.Config;

import retrofit2.Retrofit;

/**
 * Shared helpers of every screen: the back end's address, the app's preferences, the request queue
 * and the Retrofit API for the order counts.
 */
public class BaseClass {

    /**
     * The back end's address, ending in "/". A setting: the start and the tests point it at the
     * back end that serves them.
     */
    public static String mainURL = "http://localhost:8080/";

    private static RequestQueue requestQueue;

    public String getSharedPreferance(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public void setSharedPreferance(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(Config.SHARED_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Built on the current mainURL, so a changed address takes effect on the next call.
     */
    public static API getApi() {
        return new Retrofit.Builder().baseUrl(mainURL).build().create(API.class);
    }

    /**
     * The app's one request queue, on the application context: its dispatcher threads start once
     * and serve every screen.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
