/*
 * Turns each incoming push message into a system notification that opens the app. The text comes
 * from the payload's "message" entry and is shown under the app's own name and icon, with the
 * default sound, vibration and lights. Tapping the notification launches the app's launch activity
 * and dismisses the notification.
 */
package com.obterex.sdk.caffeine.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Calendar;

public class ObterexGcmListenerService extends GcmListenerService {

    private static final String LOG_TAG = ObterexGcmListenerService.class.getSimpleName();
    private static final int REQUEST_CODE = 0;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // A payload without a "message" entry yields null, which is passed on unchanged.
        String message = data.getString("message");
        Log.d(LOG_TAG, "From: " + from);
        Log.d(LOG_TAG, "Message: " + message);
        sendNotification(message);
    }

    private void sendNotification(String message) {
        PackageManager pm = getPackageManager();
        try {
            Intent intent = pm.getLaunchIntentForPackage(getPackageName());
            // FLAG_ONE_SHOT lets this pending intent fire only once. Request code 0 is shared by
            // every notification this service posts.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                REQUEST_CODE,
                intent,
                PendingIntent.FLAG_ONE_SHOT
            );
            int iconId = getApplicationInfo().icon;
            int titleId = getApplicationInfo().labelRes;
            String title = "GCM Message";
            // A labelRes of 0 means the label is a literal string, so it comes from
            // PackageManager. A positive value is a string resource id. Any other value keeps the
            // default title.
            if (titleId == 0) {
                title = pm.getApplicationLabel(getApplicationInfo()).toString();
            } else if (titleId > 0) {
                title = getString(titleId);
            }
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent);
            NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The millisecond clock, truncated to int, serves as the ID. Posts made in different
            // milliseconds therefore get different IDs and don't replace each other.
            int notificationID = (int) Calendar.getInstance().getTimeInMillis();
            notificationManager.notify(notificationID, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
