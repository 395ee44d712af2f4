/*
 * Turns pomodoro timer broadcasts into notifications. Work-end and break-end actions pick the
 * style of the end notification from the string extra stored under ALARM_EXTRA. Work and break
 * warning actions always get the warning notification. The action string is passed on to
 * PomodoroAlarmNotificationUtil in every case, which lets it tell work from break. Broadcasts with
 * no action, or with any other action, are ignored.
 */
package com.renlemex.renlemex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renlemex.renlemex.utils.PomodoroAlarmNotificationUtil;

public class PomodoroAlarmReceiver extends BroadcastReceiver {

  public static String NOTIFICATION = "notification";
  public static String NOTIFICATION_ID = "notification_id";
  public static String ALARM_EXTRA = "_notification";
  @Override
  public void onReceive(Context context, Intent intent) {
    //get data from Intent and create notification
    //first check which action was received
    //then create corresponding notification
    Log.d("POMODORO_RECEIVER", "onReceive");
    if(intent.getAction() != null) {
      Log.d("POMODORO_RECEIVER", "getAction != null");
      if(intent.getAction().equals("com.renlemex.POMODORO_NOTI_WORK_END")
              || intent.getAction().equals("com.renlemex.POMODORO_NOTI_BREAK_END")) {
        Log.d("POMODORO_RECEIVER", "Received pomodoro work end");
        String alarmType = intent.getStringExtra(ALARM_EXTRA);

          // A missing extra is handled the same as "No Alarm". An extra holding any value other
          // than the three listed here produces no notification at all.
          if(alarmType == null || alarmType.equals("No Alarm")) {
            //DEFAULT NOTIFICATION JUST A NOTIFICATION BAR!
            PomodoroAlarmNotificationUtil.createEndNotification(context, intent.getAction());
          }
          else if(alarmType.equals("Clock Alarm")) {
            //CLOCK ALARM NOTIFICATION
            PomodoroAlarmNotificationUtil.createAlarmEndNotification(context, intent.getAction());
          } else if(alarmType.equals("Horn")) {
            //HORN END NOTIFICATION
            PomodoroAlarmNotificationUtil.createHornEndNotification(context, intent.getAction());
          }

      }
      else if(intent.getAction().equals("com.renlemex.POMODORO_NOTI_WORK_WARNING")
              || intent.getAction().equals("com.renlemex.POMODORO_NOTI_BREAK_WARNING")) {
        Log.d("POMODORO_RECEIVER", "Received pomodoro work warning");
        PomodoroAlarmNotificationUtil.createWarningNotification(context, intent.getAction());
      }
    }
  }
}
