/*
 * Schedules, cancels and posts the Pomodoro timer's alerts. Each of the four add methods registers
 * a one-shot wake-up alarm with AlarmManager. When it fires, the alarm broadcasts an action string
 * to PomodoroAlarmReceiver. cancelNotifications rebuilds the same four pending broadcasts so the
 * alarms can be removed. The create methods build and post the visible notification for a given
 * action string and pick the icon and message from it; the three end variants differ only in
 * channel and sound. Every notification shares one id, so each new one replaces whatever this
 * class showed before.
 */
package com.renlemex.renlemex.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.receiver.PomodoroAlarmReceiver;

/**
 * This class handles the alarm notifications for the Pomodoro timer
 */
public class PomodoroAlarmNotificationUtil {

    /**
     * Shared id for every notification posted here. Posting with the same id replaces the
     * notification on screen, so a later end notification replaces an earlier warning, and this
     * class shows at most one notification at a time.
     */
    private static final int SESSION_END_NOTIFICATION = 110;
    /**
     * Action strings set on the broadcast Intent. The create methods compare their action argument
     * against these with equals, so the values must stay distinct.
     */
    public static final String ACTION_POMODORO_WORK_END = "com.renlemex.POMODORO_NOTI_WORK_END";
    public static final String ACTION_POMODORO_BREAK_END = "com.renlemex.POMODORO_NOTI_BREAK_END";
    public static final String ACTION_POMODORO_WORK_WARNING = "com.renlemex.POMODORO_NOTI_WORK_WARNING";
    public static final String ACTION_POMODORO_BREAK_WARNING = "com.renlemex.POMODORO_NOTI_BREAK_WARNING";

    /**
     * Request codes for PendingIntent.getBroadcast, one per alarm kind. Together with the action
     * they keep the four pending broadcasts apart, so a work end alarm and a work warning alarm
     * can both be pending. Scheduling the same kind again replaces its earlier alarm instead of
     * adding a second one.
     */
    public static final int INTENT_WORK_END = 87;
    public static final int INTENT_WORK_WARNING = 88;
    public static final int INTENT_BREAK_END = 89;
    public static final int INTENT_BREAK_WARNING = 90;

    /**
     * Adds the pomodoro work end notification
     *
     * @param context Context
     * @param time Delay in milliseconds from now
     * @param alarmTone Alarm tone to play
     */
    public static void addPomodoroWorkEndNotifications(Context context, long time, String alarmTone) {
        Intent intent = new Intent(context, PomodoroAlarmReceiver.class);
        intent.setAction(ACTION_POMODORO_WORK_END);
        // The tone travels as an extra. Extras are not compared when pending intents are matched,
        // so FLAG_CANCEL_CURRENT on the next line is what makes a rescheduled alarm carry the new
        // tone rather than the old pending intent's extras.
        intent.putExtra(PomodoroAlarmReceiver.ALARM_EXTRA,alarmTone);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, INTENT_WORK_END, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        long currenttime = System.currentTimeMillis();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The trigger is wall-clock now plus the delay. For example, with time 1500000 and now
        // 1000000000000, the alarm is set for 1000001500000, which is 25 minutes ahead. RTC_WAKEUP
        // wakes a sleeping device, but on newer Android versions set is inexact, so delivery may
        // come a little late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, currenttime+time, pendingIntent);

    }

    /**
     * This method adds a work warning notification for the pomodoro timer, fired after the given time
     */
    public static void addPomodoroWorkWarningNotification(Context context, long time) {
        Intent intent = new Intent(context, PomodoroAlarmReceiver.class);
        intent.setAction(ACTION_POMODORO_WORK_WARNING);
        // Warnings carry only their action, with no tone extra, and use their own request code so
        // they never replace an end alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, INTENT_WORK_WARNING, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        long currenttime = System.currentTimeMillis();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, currenttime+time, pendingIntent);
    }

    /**
     * This method adds a break end notification for the pomodoro timer start with time given and alarm given
     */
    public static void addPomodoroBreakEndNotification(Context context, long time, String alarmTone) {
        Intent intent = new Intent(context, PomodoroAlarmReceiver.class);
        intent.setAction(ACTION_POMODORO_BREAK_END);
        intent.putExtra(PomodoroAlarmReceiver.ALARM_EXTRA,alarmTone);
        // Same scheme as the work end alarm, with the break end action and request code, so the
        // work end and break end alarms can both be pending at once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, INTENT_BREAK_END, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        long currenttime = System.currentTimeMillis();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, currenttime+time, pendingIntent);
    }

    /**
     * This method adds a pomodoro break warning notification for the pomodoro timer, fired after the given time
     */
    public static void addPomodoroBreakWarningNotification(Context context, long time) {
        Intent intent = new Intent(context, PomodoroAlarmReceiver.class);
        intent.setAction(ACTION_POMODORO_BREAK_WARNING);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, INTENT_BREAK_WARNING, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        long currenttime = System.currentTimeMillis();
        
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, currenttime+time, pendingIntent);
    }

    /**
     * This method cancels all scheduled notifications for the pomodoro timer
     */
    public static void cancelNotifications(Context context) {
        // Each kind is cancelled independently, so the order does not matter. Cancelling a kind
        // that was never scheduled has no effect.
        cancelBreakEndNotification(context);
        cancelBreakWarningNotification(context);
        cancelWorkEndNotification(context);
        cancelWorkWarningNotification(context);
    }

    private static void cancelBreakEndNotification(Context context) {
        Intent intent = new Intent(context, PomodoroAlarmReceiver.class);
        intent.setAction(ACTION_POMODORO_BREAK_END);
        // Built with the same component, action and request code as in
        // addPomodoroBreakEndNotification, since these are what AlarmManager.cancel matches on.
        // The tone extra is left out because extras are not compared.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, INTENT_BREAK_END, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    private static void cancelBreakWarningNotification(Context context) {
        Intent intent = new Intent(context, PomodoroAlarmReceiver.class);
        intent.setAction(ACTION_POMODORO_BREAK_WARNING);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, INTENT_BREAK_WARNING, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    private static void cancelWorkEndNotification(Context context) {
        Intent intent = new Intent(context, PomodoroAlarmReceiver.class);
        intent.setAction(ACTION_POMODORO_WORK_END);
        // Matches the work end alarm by action and request code alone, whatever tone it was
        // scheduled with.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, INTENT_WORK_END, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    private static void cancelWorkWarningNotification(Context context) {
        Intent intent = new Intent(context, PomodoroAlarmReceiver.class);
        intent.setAction(ACTION_POMODORO_WORK_WARNING);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, INTENT_WORK_WARNING, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * This method creates the end notification for the pomodoro timer
     *
     */
    public static void createEndNotification(Context context, String action){
        Bitmap appIconBitmap;
        int messageResId;

        // Only ACTION_POMODORO_WORK_END selects the blue icon and the work-end text. Every other
        // action, warnings included, falls to the break-end branch. A null action throws on
        // equals.
        if(action.equals(ACTION_POMODORO_WORK_END)) {
            // The cast requires the drawable resource to be a BitmapDrawable; a vector or shape
            // drawable would throw ClassCastException here.
            appIconBitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.blue_circle)).getBitmap();
            messageResId =  R.string.pomodoro_notification_work_end;
        } else {
            appIconBitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.red_circle)).getBitmap();
            messageResId = R.string.pomodoro_notification_break_end;
        }

        String message = context.getString((messageResId));
        Log.d("POMODORO_NOTI", "createEndNotification alarm: null");
        Notification notification;

        // On Android 8 and later the channel with this id must already exist, and its settings
        // decide sound and importance. setPriority only takes effect on older versions.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "_notificationPomodoro");

        builder.setContentTitle(context.getString(R.string.notification_channel_pomodoro));
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_noti_general);
        builder.setLargeIcon(appIconBitmap);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        notification = builder.build();

        NotificationManagerCompat.from(context).notify(SESSION_END_NOTIFICATION, notification);
    }


    /**
     * This method creates the end notification for the pomodoro timer
     *
     */
    public static void createAlarmEndNotification(Context context, String action) {
        Bitmap appIconBitmap;
        int messageResId;

        // Picks the icon and message the same way as createEndNotification; this variant differs
        // only in its channel and its alarm clock sound.
        if (action.equals(ACTION_POMODORO_WORK_END)) {
            appIconBitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.blue_circle)).getBitmap();
            messageResId = R.string.pomodoro_notification_work_end;
        } else {
            appIconBitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.red_circle)).getBitmap();
            messageResId = R.string.pomodoro_notification_break_end;
        }

        String message = context.getString((messageResId));
        Log.d("POMODORO_NOTI", "createEndNotification clock_alarm alarm: alarme");
        Notification notification;
        // Builds an android.resource URI from the package name and the numeric raw resource id, a
        // form the notification system can resolve to the bundled sound.
        Uri alarmUri = Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + R.raw.pomodoro_sound_alarm_clock);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "_notificationChannelPomoodoroAlarmClock");

        builder.setContentTitle(context.getString(R.string.notification_channel_pomodoro));
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_noti_general);
        builder.setLargeIcon(appIconBitmap);
        // setSound applies only below Android 8. From then on the sound of the channel given above
        // is used, so each sound variant has its own channel id.
        builder.setSound(alarmUri);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        notification = builder.build();

        NotificationManagerCompat.from(context).notify(SESSION_END_NOTIFICATION, notification);
    }

    /**
     * This method creates the end notification for the pomodoro timer
     *
     */
    public static void createHornEndNotification(Context context, String action) {
        Bitmap appIconBitmap;
        int messageResId;

        if (action.equals(ACTION_POMODORO_WORK_END)) {
            appIconBitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.blue_circle)).getBitmap();
            messageResId = R.string.pomodoro_notification_work_end;
        } else {
            appIconBitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.red_circle)).getBitmap();
            messageResId = R.string.pomodoro_notification_break_end;
        }

        String message = context.getString((messageResId));
        Log.d("POMODORO_NOTI", "createEndNotification horn alarm: Horn");
        Notification notification;
        // Same URI form as in createAlarmEndNotification, here pointing at the horn sound; the
        // split literal joins back into the same android.resource scheme.
        Uri alarmUri = Uri.parse("android." + "resource://" + context.getApplicationContext().getPackageName() + "/" + R.raw.pomodoro_sound_horn);

        // Separate channel for the horn sound, since on Android 8 and later the sound belongs to
        // the channel rather than to this builder.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "_notificationChannelPomodoroAlarmHorn");

        builder.setContentTitle(context.getString(R.string.notification_channel_pomodoro));
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_noti_general);
        builder.setLargeIcon(appIconBitmap);
        builder.setSound(alarmUri);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        notification = builder.build();

        NotificationManagerCompat.from(context).notify(SESSION_END_NOTIFICATION, notification);

    }



    /**
     * This method creates the warning notification for the pomodoro timer
     *
     */
    public static void createWarningNotification(Context context, String action){
        Bitmap appIconBitmap;
        int messageResId;

        // The colours are the reverse of the end notifications: a work warning gets the red icon,
        // and any other action gets the blue icon with the break-warning text.
        if(action.equals(ACTION_POMODORO_WORK_WARNING)) {
            appIconBitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.red_circle)).getBitmap();
            messageResId =  R.string.pomodoro_notification_work_warning;
        } else {
            appIconBitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.blue_circle)).getBitmap();
            messageResId = R.string.pomodoro_notification_break_warning;
        }
        String message = context.getString((messageResId));

        // Uses the same plain channel as createEndNotification, and this builder sets no sound of
        // its own.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "_notificationPomodoro");

        builder.setContentTitle(context.getString(R.string.notification_channel_pomodoro));
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_noti_general);
        builder.setLargeIcon(appIconBitmap);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        Notification notification = builder.build();

        // Same id as the end notifications, so when a session ends its end notification replaces
        // any warning still on screen.
        NotificationManagerCompat.from(context).notify(SESSION_END_NOTIFICATION,notification);
    }

}
