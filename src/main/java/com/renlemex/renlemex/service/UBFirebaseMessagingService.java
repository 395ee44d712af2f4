/*
 * Receives push messages and token changes from Firebase Cloud Messaging. onMessageReceived takes
 * a title and body from the notification payload or the data map, copies every data entry into an
 * intent for MainActivity, and posts a high-priority notification on the "_notificationGeneral"
 * channel that opens that intent when tapped. onNewToken stores the new token in the default
 * shared preferences with an upload flag set to true, then broadcasts ACTION_FIREBASE_TOKEN_CHANGE
 * carrying the token.
 */
package com.renlemex.renlemex.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.utils.NotificationUtil;

public class UBFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Action of the broadcast sent from onNewToken; the new token travels in the "token" extra.
     */
    public static final String ACTION_FIREBASE_TOKEN_CHANGE = "com.renlemex.renlemex.FIREBASE_TOKEN_CHANGE";

    /*********************************************************************
     *
     *                               Public Constants
     *
     ********************************************************************/

    public static final int TYPE_NEW_HABIT_QUESTION = 2;
    public static final int TYPE_HABIT_REMINDER = 3;
    public static final int TYPE_ACCOUNT_DELETION = 4;
    public static final int TYPE_NEW_HABIT_ANSWER = 5;
    public static final int TYPE_SCHEDULE_HABIT = 7;

    public static final int REQUEST_MAIN = 222;

    /*********************************************************************
     *
     *                               Overrides
     *
     ********************************************************************/

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        String body;
        String title;

        // The notification payload takes precedence; the data keys "value" and "message" are used
        // only when it is absent, and either may be null if its key is missing.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();

        } else if (remoteMessage.getData() != null) {
            title = remoteMessage.getData().get("value");
            body = remoteMessage.getData().get("message");

        } else {
            // Used only when the message has neither a notification payload nor a data map.
            title = "Oopsie Woopsie";
            body = "This notification is malformed! (000)";
        }

        Intent intent = new Intent(this, MainActivity.class);
        // setFlags replaces any flags already on the intent, leaving only this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // Every data entry is copied as a String extra, so MainActivity gets the message's fields
        // when the notification is tapped.
        if (remoteMessage.getData() != null) {
            String[] keys = new String[remoteMessage.getData().size()];
            remoteMessage.getData().keySet().toArray(keys);

            for (String key : keys) {
                intent.putExtra(key, remoteMessage.getData().get(key));

            }
        }

        // notify() replaces a shown notification that has the same id, so the id decides whether
        // this message stands apart from earlier ones.
        int notificationId = NotificationUtil.getNextNotificationId();
        // Each message uses its notification id as the request code with FLAG_CANCEL_CURRENT, so
        // a new PendingIntent does not cancel an earlier notification's tap intent.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // On Android 8.0 and later the notification is shown only if a channel with this id
        // exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "_notificationGeneral");
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setSmallIcon(R.drawable.ic_noti_general);
        builder.setColor(getResources().getColor(R.color.colorPrimary));
        // Pattern in milliseconds: wait 200, vibrate 10, pause 200, vibrate 10, pause 100.
        builder.setVibrate(new long[]{200, 10, 200, 10, 100});
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // Dismisses the notification once it is tapped.
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        notificationManager.notify(notificationId, notification);

    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The token and the upload flag go in one edit so both are saved together; apply() writes
        // them asynchronously.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("_firebaseToken", s).putBoolean("_firebaseTokenRequiresUpload", true).apply();
        Intent intent = new Intent(ACTION_FIREBASE_TOKEN_CHANGE);
        intent.putExtra("token", s);
        // Sent as an implicit broadcast with no target package set.
        sendBroadcast(intent);
    }
}
