/*
 * Drives the belly and 4-7-8 breathing exercises end to end through the signed-in app on
 * Robolectric's main looper. The test taps through Help to each exercise, then calls breathe to
 * advance the clock one second at a time while drawing the whole window. It checks the texts that
 * remain, the layout of the circle, and that no fast redraw task stays scheduled after Done. Both
 * exercises use the same circle view (bvTimer) and Done button (btnDone), so assertCircleFits
 * serves both.
 */
package com.renlemex.renlemex.fragment.support.helpnow.breathing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

/** The breathing views time themselves by the clock, so their package runs on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.renlemex.renlemex.view")
public class BreathingJobTest extends AppHarness.WithServer {
    /** Help, Breathing control, belly breathing: ten cycles then Done; then 4-7-8 from Help: four cycles. Each circle fits its screen. */
    @Test
    public void bellyAndFourSevenEightRunTheirCycles() throws Exception {
        ActivityController<MainActivity> c = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        AppHarness.click(c.get(), "Help");
        AppHarness.click(c.get(), "Breathing control");
        AppHarness.click(c.get(), "Belly breathing");
        AppHarness.click(c.get(), "Start");
        // Done must be absent before the clock moves, so the Done found after breathe proves the
        // exercise ran to its end rather than showing the button from the start.
        assertFalse(AppHarness.texts(c.get()).contains("Done"));
        // The second count has to cover the whole exercise, because the assertion below looks for
        // the final cycle number together with Done.
        List<String> belly = breathe(c.get(), 121, "breathing-belly");
        // Passing the list's toString as the message prints every text on the screen if either
        // item is missing.
        assertTrue(belly.toString(), belly.contains("10") && belly.contains("Done"));
        assertCircleFits(c.get());
        AppHarness.click(c.get(), "Done");
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime(); // the belly circle's redraw stopped
        // Robolectric reports Duration.ZERO when nothing is queued; otherwise the next task must
        // be more than 20 ms away, so a frame loop that reposts itself about every 16 ms fails the
        // check.
        assertTrue("next task at " + next.toMillis() + " ms, now " + SystemClock.uptimeMillis(), next.isZero() || next.toMillis() > SystemClock.uptimeMillis() + 20);

        // The second exercise starts again from Help, after the first one's Done.
        AppHarness.click(c.get(), "Help");
        AppHarness.click(c.get(), "4-7-8 breathing");
        AppHarness.click(c.get(), "Start");
        List<String> fourSevenEight = breathe(c.get(), 77, "breathing-478");
        assertTrue(fourSevenEight.toString(), fourSevenEight.contains("4") && fourSevenEight.contains("Done"));
        assertCircleFits(c.get());
        AppHarness.click(c.get(), "Done");
        assertTrue(AppHarness.texts(c.get()).contains("How are you feeling?"));
    }

    /** The breathing circle is square, and it and the Done below it lie inside their parent. */
    private static void assertCircleFits(MainActivity activity) {
        // Both ids are looked up after the exercise, so the sizes checked are those of the
        // finished screen.
        View circle = activity.findViewById(R.id.bvTimer);
        View parent = (View) circle.getParent();
        View done = activity.findViewById(R.id.btnDone);
        String where = "circle " + circle.getWidth() + "x" + circle.getHeight() + " at " + circle.getLeft() + "," + circle.getTop()
                + ", Done's bottom " + done.getBottom() + ", in " + parent.getWidth() + "x" + parent.getHeight();
        // getRight is in the parent's coordinates, so comparing it with the parent's width checks
        // that the circle's right edge does not overflow. For example, a 300x300 circle at left 30
        // needs a parent at least 330 wide.
        assertTrue(where, circle.getWidth() == circle.getHeight() && circle.getRight() <= parent.getWidth() && done.getBottom() <= parent.getHeight());
    }

    /** Taps the exercise and lets the seconds pass, the screen drawing a frame each second. */
    private static List<String> breathe(MainActivity activity, int seconds, String picture) throws Exception {
        // The tap on the circle starts the exercise; without it the clock would pass with no
        // breathing cycle running.
        activity.findViewById(R.id.bvTimer).performClick();
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's current size, so the window must already be laid
        // out; a zero width or height would make createBitmap throw.
        Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < seconds; i++) {
            // Each step runs the main looper tasks that fall due within that second before the
            // frame below is drawn. With native graphics the draw runs the views' real drawing
            // code once per second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            root.draw(screen);
        }
        // The list that AppHarness.show returns is what the caller searches for the last cycle
        // number and Done.
        return AppHarness.show(activity, picture);
    }
}
