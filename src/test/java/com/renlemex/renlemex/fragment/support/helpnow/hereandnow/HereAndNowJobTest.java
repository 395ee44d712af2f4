/*
 * Walks the Here and now grounding exercise through the signed-in app, from Help to the finish
 * screen and back. The exercise has four steps, asking for five, four, three and then two ticks.
 * For each step the test checks that the step's count is shown, then taps that many children of
 * the tick row. After the last step it presses Done and expects the Help now screen.
 */
package com.renlemex.renlemex.fragment.support.helpnow.hereandnow;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HereAndNowJobTest extends AppHarness.WithServer {
    /** Help, Here and now: tick five things seen, four heard, three touched, two smelt, then Done. */
    @Test
    public void countingThroughTheSensesReachesTheEnd() throws Exception {
        ActivityController<MainActivity> c = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        AppHarness.click(c.get(), "Help");
        AppHarness.click(c.get(), "Here and now");
        // The count goes 5, 4, 3, 2, so the test makes 14 taps in total before the finish screen.
        for (int ticks = 5; ticks >= 2; ticks--) {
            AppHarness.show(c.get(), "here-now-" + ticks);
            // The row is looked up again in each round, so the taps always reach the ticks of the
            // step on screen now.
            ViewGroup llTicks = c.get().findViewById(R.id.llTicks);
            assertTrue(AppHarness.texts(c.get()).contains(String.valueOf(ticks)));
            for (int i = 0; i < ticks; i++) {
                // Child i of llTicks is the i-th tick; for ticks = 3 the test taps children 0, 1
                // and 2.
                llTicks.getChildAt(i).performClick();
                // Settling after each tap lets the app's posted work finish before the next tap,
                // including the move to the next step after the last tick.
                AppHarness.settle();
            }
        }
        List<String> finish = AppHarness.show(c.get(), "here-now-finish");
        AppHarness.click(c.get(), "Done");
        List<String> after = AppHarness.show(c.get(), "here-now-after");
        // The asserts come after both screens are captured, so a failure still leaves both
        // pictures behind.
        assertTrue(finish.toString(), finish.contains("Done"));
        assertTrue(after.toString(), after.contains("Help now"));
    }
}
