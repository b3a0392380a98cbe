/*
 * Feeds push messages and token refreshes to the app's messaging service, found the way the
 * platform would find it. It then records what the service broadcasts locally and what it posts as
 * notifications. listen registers one receiver for both actions into a list that lasts the whole
 * test, so received reports every broadcast made so far, not only the newest ones. inBackground
 * marks the app's process as cached before messages arrive, to take the background path.
 */
package com.app.nadergasdriver.FireBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.nadergasdriver.Activity.SplashActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push messages and new messaging tokens, through the services as the host starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    private final List<Intent> broadcasts = new ArrayList<>();
    private Application app;

    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        // One receiver serves both actions, so broadcasts holds them in arrival order. received
        // sorts them, so tests compare the contents without depending on that order.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("pushNotification"));
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("registrationComplete"));
    }

    /** The service that the messaging library starts, as the package manager resolves it. */
    private FireBaseMessagingService service() throws Exception {
        // Resolving by this action gives the service class that the manifest declares for it.
        // asSubclass fails if that class is not a FireBaseMessagingService.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveService(event, 0).serviceInfo.name;
        return Robolectric.setupService(Class.forName(name).asSubclass(FireBaseMessagingService.class));
    }

    private List<String> received(RemoteMessage message) throws Exception {
        service().onMessageReceived(message);
        // Local broadcasts are delivered through the main looper, so it is idled before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> actions = new ArrayList<>();
        for (Intent intent : broadcasts) {
            actions.add(intent.getAction());
        }
        Collections.sort(actions);
        return actions;
    }

    private static RemoteMessage notification(boolean withData) {
        Bundle bundle = new Bundle();
        // This builds a message with notification title and body; withData adds a request id, so
        // the message also carries data.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "New order");
        bundle.putString("gcm.n.body", "Order 1020 is yours");
        if (withData) {
            bundle.putString("request_id", "1020");
        }
        return new RemoteMessage(bundle);
    }

    private static RemoteMessage data() {
        // This is a data-only message carrying just the request id.
        return new RemoteMessage.Builder("x@fcm.googleapis.com").addData("request_id", "1020").build();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void inBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        // The single listed process, named after the package, is marked cached.
        // NotificationUtils.isAppIsInBackground then reports true, as the test below asserts.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void aNotificationInTheForegroundIsBroadcastAndShownAndItsTapOpensTheApp() throws Exception {
        // In the foreground, a notification message gives one pushNotification broadcast and one
        // notification on channel "orders". Tapping that notification opens SplashActivity.
        assertEquals(List.of("pushNotification"), received(notification(false)));
        Notification shown = notifications().get(0);
        assertEquals("New order", shadowOf(shown).getContentTitle().toString());
        assertEquals("Order 1020 is yours", shadowOf(shown).getContentText().toString());
        assertEquals("orders", shown.getChannelId());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aDataMessageReloadsTheLiveListAndIsBroadcastInTheForeground() throws Exception {
        // A data message broadcasts both actions; registrationComplete is the action that reloads
        // the live list. No notification is posted.
        assertEquals(List.of("pushNotification", "registrationComplete"), received(data()));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void inTheBackgroundOnlyTheReloadIsBroadcast() throws Exception {
        inBackground();
        assertTrue(NotificationUtils.isAppIsInBackground(app));
        // The second check sees the first call's broadcasts too, and there were none, so the
        // background data message sent only registrationComplete.
        assertEquals(List.of(), received(notification(false)));
        assertEquals(List.of("registrationComplete"), received(data()));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aMessageWithNotificationAndDataRunsBothBranches() throws Exception {
        // The notification branch adds one pushNotification, and the data branch adds a
        // pushNotification and a registrationComplete, yet only one notification is posted.
        assertEquals(List.of("pushNotification", "pushNotification", "registrationComplete"), received(notification(true)));
        assertEquals(1, notifications().size());
    }

    @Test
    public void aNewTokenIsKeptAndBroadcast() throws Exception {
        // The token is kept as regId in the ah_firebase preferences and is broadcast as
        // registrationComplete with a token extra.
        service().onNewToken("token-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token-1", app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null));
        assertEquals("registrationComplete", broadcasts.get(0).getAction());
        assertEquals("token-1", broadcasts.get(0).getStringExtra("token"));
    }
}
