package com.app.nadergasdriver.Activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.nadergasdriver.utils.API;
import com.app.nadergasdriver.utils.Config;

import retrofit2.Retrofit;

/**
 * Shared helpers of every screen: the back end's address, the app's preferences and the Retrofit
 * API for the order counts.
 */
public class BaseClass {

    /**
     * The back end's address, ending in "/". A setting: the start and the tests point it at the
     * back end that serves them.
     */
    public static String mainURL = "http://localhost:8080/";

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
}
