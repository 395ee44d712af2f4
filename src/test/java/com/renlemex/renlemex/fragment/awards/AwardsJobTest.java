package com.renlemex.renlemex.fragment.awards;

import static org.junit.Assert.assertTrue;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The awards list from the Wellbeing tab, and one award not yet earned opened from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AwardsJobTest extends AppHarness.WithServer {
    @Test
    public void openAnAwardFromTheList() throws Exception {
        ActivityController<MainActivity> c = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        AppHarness.click(c.get(), "Wellbeing");
        c.get().findViewById(R.id.btnAwards).performClick();
        AppHarness.settle();
        List<String> list = AppHarness.show(c.get(), "awards-list");
        assertTrue(list.toString(), list.contains("Habit awards") && list.indexOf("Connect") > list.indexOf("Habit awards"));

        c.get().findViewById(R.id.llAward7).performClick(); // Connect, 7 days
        AppHarness.settle();
        List<String> detail = AppHarness.show(c.get(), "award-detail");
        assertTrue(detail.toString(), detail.contains("Complete Connect habits on 7 days to earn this award."));
    }
}
