/*
 * Receives push messages and reacts only while the app is in the foreground. A notification
 * payload goes to handleNotification, which broadcasts "pushNotification" locally and posts a
 * system notification that opens SplashActivity. A data payload first broadcasts
 * "registrationComplete" and then runs handleDataMessage, which broadcasts "pushNotification" and
 * plays a sound. A message that carries both payloads runs both paths, so listeners receive
 * "pushNotification" twice.
 */
package com.app.nadergasdriver.FireBase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.nadergasdriver.Activity.BaseClass;
import com.app.nadergasdriver.Activity.SplashActivity;
import com.app.nadergasdriver.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FireBaseMessagingService extends FirebaseMessagingService {


    private static final String TAG = FireBaseMessagingService.class.getSimpleName();
    BaseClass baseClass=new BaseClass();
    LocalBroadcastManager broadcaster;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The broadcaster is fetched on every message, before the null check, because the paths
        // below rely on it.
        broadcaster = LocalBroadcastManager.getInstance(getBaseContext());
        if (remoteMessage == null)
            return;
        if (remoteMessage.getNotification() != null) {
            handleNotification(remoteMessage.getNotification().getBody(), remoteMessage);
        }
        // This broadcast is sent whatever the foreground state, unlike the ones sent in the two
        // handlers.
        if (remoteMessage.getData().size() > 0) {
            Intent intent = new Intent("registrationComplete");
            broadcaster.sendBroadcast(intent);
            handleDataMessage();
        }

    }


    /**
     * While the app is in the foreground, broadcasts the push and plays the notification sound.
     */
    private void handleDataMessage() {
        boolean background = NotificationUtils.isAppIsInBackground(getApplicationContext());
        if (!background) {
            Intent pushNotification = new Intent("pushNotification");
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.playNotificationSound();
        }
    }

    private void handleNotification(String message, RemoteMessage remoteMessage) {

        boolean background = NotificationUtils.isAppIsInBackground(getApplicationContext());

        if (!background) {
            Intent pushNotification = new Intent("pushNotification");
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 is the same for every notification, and FLAG_ONE_SHOT lets the
            // pending intent fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            String channelId = getString(R.string.channel_id);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.notificationicon)
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist only from Android O on, and creating a channel whose id
            // already exists does not duplicate it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(getString(R.string.channel_id),
                        getString(R.string.channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The string resource id serves as the notification id, so each new notification
            // replaces the previous one rather than stacking.
            notificationManager.notify(R.string.channel_id, notificationBuilder.build());
        }
    }
}
