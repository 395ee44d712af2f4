/*
 * Checks three app resources against the code that reads them, under Robolectric with the
 * application as context: the plural string behind a post's age, the styleable attributes a custom
 * circle view reads, and the raw sound that a pomodoro horn notification's channel plays. Each
 * test builds its input directly, with no activity or server.
 */
package com.renlemex.renlemex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;

import com.renlemex.renlemex.utils.DateUtil;
import com.renlemex.renlemex.utils.PomodoroAlarmNotificationUtil;
import com.renlemex.renlemex.view.GraduallySizingCircleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void postAgeUsesTheMinutePlural() {
        long now = System.currentTimeMillis();
        // The age is counted in whole elapsed minutes: 90 seconds gives 1 and the singular form,
        // while 330 seconds gives 5 and the plural.
        assertEquals("1 min ago", DateUtil.formatAsTimeFrom(context, now - 90 * 1000L));
        assertEquals("5 mins ago", DateUtil.formatAsTimeFrom(context, now - 330 * 1000L));
    }

    @Test
    public void circleViewReadsItsStyleableByIndex() {
        // The attributes are given as strings, as XML would hold them, so the view must convert
        // each one by its styleable index into a colour, floats and a long duration.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.circleColour, "#FF00897B")
                .addAttribute(R.attr.maxSizeAsPercent, "80")
                .addAttribute(R.attr.minSizeAsPercent, "30")
                .addAttribute(R.attr.duration, "3000")
                .build();
        GraduallySizingCircleView view = new GraduallySizingCircleView(context, attrs);

        assertEquals(Color.parseColor("#FF00897B"), view.getCircleColour());
        assertEquals(80f, view.getMaxSizeAsPercent(), 0.001f);
        assertEquals(30f, view.getMinSizeAsPercent(), 0.001f);
        assertEquals(3000L, view.getDuration());
    }

    @Test
    public void hornNotificationSoundsTheHornRawResource() {
        PomodoroAlarmNotificationUtil.createHornEndNotification(context,
                PomodoroAlarmNotificationUtil.ACTION_POMODORO_WORK_END);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted is taken, so the test relies on this fresh application
        // having posted no earlier one.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Time for a break", notification.extras.getString(Notification.EXTRA_TEXT));

        // From Android 8 the sound is the one the application gave the notification's channel.
        Uri sound = manager.getNotificationChannel(notification.getChannelId()).getSound();
        assertEquals(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.pomodoro_sound_horn), sound);
    }
}
