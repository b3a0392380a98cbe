/*
 * Wraps a context so it can play the system's default notification sound. A static check
 * separately scans the running processes for a foreground one that carries this package.
 */
package com.app.nadergasdriver.FireBase;

import android.app.ActivityManager;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * Tells whether the app is in the foreground, and plays the default notification sound.
 */
public class NotificationUtils {

    /**
     * Used only by playNotificationSound; the static check takes its own context.
     */
    private Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    public void playNotificationSound() {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(mContext, alarmSound);
        // getRingtone can return null, and in that case nothing plays.
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * True unless a process of this app runs with an activity in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // When the process list is null, the loop is skipped and the method reports the app as in
        // the background.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // A process can list several packages, so the check tests membership in pkgList
                // rather than comparing a single name.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null
                        && Arrays.asList(process.pkgList).contains(context.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }
}
