/*
 * Holds notification channel id strings and a process-wide counter that hands out notification
 * ids.
 */
package com.renlemex.renlemex.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationUtil {
    public static final String NOTIFICATION_CHANNEL_GENERAL = "_notificationGeneral";
    public static final String NOTIFICATION_CHANNEL_PODCAST = "_notificationPodcasts";
    public static final String NOTIFICATION_CHANNEL_POMODORO = "_notificationPomodoro";
    public static final String NOTIFICATION_CHANNEL_POMODORO_ALARM_HORN = "_notificationChannelPomodoroAlarmHorn";
    public static final String NOTIFICATION_CHANNEL_POMODORO_ALARM_CLOCK = "_notificationChannelPomoodoroAlarmClock";

    /**
     * Starts at 0 and is incremented atomically, so the first id is 1 and concurrent callers never
     * get the same value; the count restarts with each new process.
     */
    private static AtomicInteger currentNotificationId = new AtomicInteger();

    public static int getNextNotificationId() {
        return currentNotificationId.incrementAndGet();
    }
}
