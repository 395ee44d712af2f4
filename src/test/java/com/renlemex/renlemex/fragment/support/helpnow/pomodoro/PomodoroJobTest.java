/*
 * Runs a Pomodoro work session into its break through the signed-in app. The test controls time
 * with Robolectric's main looper and alarm manager. It starts the timer and checks the countdown.
 * It then advances 25 minutes to reach the break screen and its suggested habits, logs a
 * distraction through a dialog, and fires the break's end alarm by hand. The last check is the
 * notification that follows.
 */
package com.renlemex.renlemex.fragment.support.helpnow.pomodoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.TextView;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PomodoroJobTest extends AppHarness.WithServer {
    /** Help, Pomodoro timer, Start timer: 25 minutes of work, then a break with habits, a distraction and its end alarm. */
    @Test
    public void workSessionRunsIntoABreakWithSuggestedHabits() throws Exception {
        MainActivity activity = AppHarness.signIn(server, AppHarness.DEMO_EMAIL).get();
        AppHarness.click(activity, "Help");
        AppHarness.click(activity, "Pomodoro timer");
        AppHarness.click(activity, "Start timer");
        List<String> work = AppHarness.show(activity, "pomodoro-work");
        String digits = ((TextView) activity.findViewById(R.id.tvTimer)).getText().toString();
        // Starting with "24:5" accepts 24:50 through 24:59, so the check passes however many
        // seconds went by between Start and the read.
        assertTrue(work.toString(), work.contains("Do not disturb") && digits.startsWith("24:5"));

        // Moving the main looper clock 25 minutes forward runs the work countdown to its end
        // without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25));
        AppHarness.settle();
        List<String> rest = AppHarness.show(activity, "pomodoro-break");
        assertTrue(rest.toString(), rest.contains("Time for a break") && rest.contains("Go for a walk") && rest.contains("Stretch"));

        AppHarness.click(activity, "Log a distraction");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etLogDistraction)).setText("Phone buzzed");
        AppHarness.click(activity, "Done");
        assertTrue(AppHarness.texts(activity).contains("- Phone buzzed"));

        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        // Scheduled alarms do not fire on their own under Robolectric, so the test fires the
        // latest one itself.
        shadowOf(alarms).fireAlarm(Collections.max(shadowOf(alarms).getScheduledAlarms())); // the break's end
        AppHarness.settle();
        List<Notification> shown = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        // The first posted notification must carry the break-over text; an empty list would make
        // get(0) throw and fail the test.
        assertEquals("Your break is over", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
