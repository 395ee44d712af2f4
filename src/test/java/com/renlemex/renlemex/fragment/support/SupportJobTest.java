/*
 * Walks the Explore tab from its landing list into a section and opens a helpline page whose call
 * button starts a dial intent. It then goes back and opens a service shown as a web page. The dial
 * check reads the intent Robolectric records rather than launching anything.
 */
package com.renlemex.renlemex.fragment.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportJobTest extends AppHarness.WithServer {
    /** Explore tab, a sub-list, a page whose button dials the helpline, then a website service. */
    @Test
    public void servicesOpenFromTheirSections() throws Exception {
        ActivityController<MainActivity> c = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        AppHarness.click(c.get(), "Explore");
        List<String> landing = AppHarness.show(c.get(), "support-landing");
        assertTrue(landing.toString(), landing.contains("Get support") && landing.contains("Listen"));
        AppHarness.click(c.get(), "Student support");
        AppHarness.click(c.get(), "Out-of-hours helpline");
        AppHarness.show(c.get(), "support-page");
        AppHarness.click(c.get(), "Call 0800 000 0000");
        // getNextStartedActivity returns the recorded intent. ACTION_DIAL only fills in the
        // number, so no call permission is involved.
        Intent dial = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The expected URI holds the number from the button label with its spaces removed.
        assertEquals("tel://08000000000", dial.getDataString());
        // Back returns to the section list so the next service can be tapped.
        c.get().onBackPressed();
        AppHarness.settle();
        AppHarness.click(c.get(), "Counselling service");
        List<String> web = AppHarness.show(c.get(), "support-web");
        assertTrue(web.toString(), web.contains("Counselling service"));
    }
}
