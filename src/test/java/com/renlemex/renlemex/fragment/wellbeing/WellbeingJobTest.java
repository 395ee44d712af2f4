/*
 * Opens the Wellbeing tab after a habit log is created for today. The test checks the week strip,
 * the Additional section, and today's pie count, then taps a slice to open its category. todaysPie
 * finds the large pie by a depth-first search of the view tree. tap delivers a down and an up
 * event at one point, then lets the app settle.
 */
package com.renlemex.renlemex.fragment.wellbeing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.view.WellbeingPieView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The Wellbeing tab: the week, today's pie and habits, and a category opened from its slice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class WellbeingJobTest extends AppHarness.WithServer {
    @Test
    public void todaysHabitFillsItsSliceAndTheSliceOpensItsCategory() throws Exception {
        ActivityController<MainActivity> controller = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        MainActivity activity = controller.get();
        // A walk (Be active) done today, sent the way the habit screen sends it.
        activity.getNetworking().createUnscheduledLog(3, System.currentTimeMillis(), 20);

        AppHarness.click(activity, "Wellbeing");
        List<String> texts = AppHarness.show(activity, "wellbeing-landing");
        // The whole week shows at once: seven day letters between the title and today's date.
        int today = texts.indexOf(new SimpleDateFormat("'Today,' dd MMM", Locale.getDefault()).format(new Date()));
        // Index 8 means the title at 0, seven day letters at 1 to 7, and today's date at 8.
        assertEquals(texts.toString(), 8, today);
        int additional = texts.indexOf("Additional");
        // The check requires the habit to appear directly after the Additional heading. additional
        // > 0 also rules out -1 before get is called.
        assertTrue(texts.toString(), additional > 0 && texts.get(additional + 1).equals("Go for a walk"));

        WellbeingPieView pie = todaysPie(activity.getWindow().getDecorView());
        // The second entry of the pie's counts must hold exactly the one log created above.
        assertEquals(1, pie.getCounts()[1]);
        // The point lies right of center and in the upper half of the pie; on a 400x400 view it is
        // (320, 140). The point must land in the Be active slice for the next assert to pass.
        tap(pie, pie.getWidth() * 0.8f, pie.getHeight() * 0.35f);
        texts = AppHarness.show(activity, "wellbeing-slice");
        assertTrue(texts.toString(), texts.contains("Pick a Be active habit"));
    }

    private static WellbeingPieView todaysPie(View view) {
        // The width filter skips smaller pie views, so the first pie found that is wider than 200
        // px is taken as today's.
        if (view instanceof WellbeingPieView && view.getWidth() > 200) {
            return (WellbeingPieView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The search is depth first in child order and returns the first match; it returns
                // null when no pie in the tree is wide enough.
                WellbeingPieView found = todaysPie(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(View view, float x, float y) {
        // Both events share downTime t, and the up comes 50 ms later at the same point, so the
        // view sees a short tap and not a move.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHarness.settle();
    }
}
