/*
 * Signs the demo user in against the test server, logs one unscheduled 20 minute entry for habit 3
 * stamped now, then opens the stats screen from Wellbeing and checks the month totals, then the
 * same totals narrowed to the "Be active" category and then to the "Go for a walk" habit. Each
 * screen is read as its ordered list of visible texts, and every step reuses the month and day
 * strings worked out once.
 */
package com.renlemex.renlemex.fragment.wellbeing.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** This month's stats, then by category, then by one habit of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class MonthlyStatsJobTest extends AppHarness.WithServer {
    @Test
    public void walkShowsInMonthCategoryAndHabitStats() throws Exception {
        ActivityController<MainActivity> controller = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        MainActivity activity = controller.get();
        // A 20 minute walk (Be active) done today, sent the way the habit screen sends it.
        activity.getNetworking().createUnscheduledLog(3, System.currentTimeMillis(), 20);
        // The expected month title and day number come from the same clock as the log's timestamp,
        // so a log stamped on the 14th is looked for under day "14".
        String month = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        AppHarness.click(activity, "Wellbeing");
        activity.findViewById(R.id.btnStats).performClick();
        AppHarness.settle();
        List<String> texts = AppHarness.show(activity, "stats-1-month");
        // Entry 0 is not checked; entries 1 to 3 must be the month title, a count of 1 for the
        // single log, and its label, in that order.
        assertEquals(texts.toString(), List.of(month, "1", "Habits completed"), texts.subList(1, 4));
        assertTrue(texts.toString(), texts.containsAll(List.of("Days with a habit done", "Completion rate", "100%")));

        AppHarness.click(activity, "Select category");
        AppHarness.click(activity, "Be active");
        texts = AppHarness.show(activity, "stats-2-category");
        assertEquals(texts.toString(), List.of("Be active", month, "1", "Habits completed"), texts.subList(1, 5));
        assertTrue(texts.toString(), unitsOn(texts, today, "20"));

        AppHarness.click(activity, "Select a habit");
        AppHarness.click(activity, "Go for a walk");
        texts = AppHarness.show(activity, "stats-3-habit");
        // Here the habit's name is entry 0, and "Category" and "Habit" come before the month.
        assertEquals(texts.toString(), List.of("Go for a walk", "Category", "Habit", month, "1", "Habits completed"), texts.subList(0, 6));
        assertTrue(texts.toString(), unitsOn(texts, today, "20"));
    }

    /** A day cell shows its units above its day number. */
    private static boolean unitsOn(List<String> texts, String day, String units) {
        // Pairs each entry with the next, so a list of fewer than two texts gives false; ["20",
        // "14"] matches units "20" on day "14", while ["14", "20"] does not.
        for (int i = 0; i + 1 < texts.size(); i++) {
            if (texts.get(i).equals(units) && texts.get(i + 1).equals(day)) {
                return true;
            }
        }
        return false;
    }
}
