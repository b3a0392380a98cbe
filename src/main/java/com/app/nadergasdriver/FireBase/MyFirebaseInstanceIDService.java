package com.app.nadergasdriver.FireBase;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Stores each new messaging token and tells the UI about it. The messaging library starts one
 * service for tokens and messages alike, this one, so it takes the messages of
 * FireBaseMessagingService too.
 */
public class MyFirebaseInstanceIDService extends FireBaseMessagingService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);


        // Saving reg id to shared preferences
        storeRegIdInPref(token);

        // Notify UI that registration has completed
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", token);
        // FireBaseMessagingService also sends this action without a "token" extra, so receivers
        // must handle that extra being absent.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void storeRegIdInPref(String token) {
        // Code that reads the token must use the same file name and the key "regId".
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        // commit writes to disk synchronously before the broadcast is sent.
        editor.commit();
    }
}
