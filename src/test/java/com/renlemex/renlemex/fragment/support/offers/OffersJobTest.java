package com.renlemex.renlemex.fragment.support.offers;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.navigator.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The offers list and one offer. No screen of the first commit opens the list, so the
 * test opens it over the support tab with the app's own Navigator, as a caller would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OffersJobTest extends AppHarness.WithServer {
    @Test
    public void offersListShowsTheServersOffersAndOpensOne() throws Exception {
        MainActivity activity = AppHarness.signIn(server, AppHarness.DEMO_EMAIL).get();
        AppHarness.click(activity, "Explore");
        new Navigator.Builder((Activity) activity).setFragment(new OfferListFragment()).setBackstackTag("_offers").navigate();
        AppHarness.settle();
        List<String> list = AppHarness.show(activity, "offers-list");
        assertTrue(list.toString(), list.contains("10% off at the campus café") && list.contains("Free gym induction"));

        AppHarness.click(activity, "Free gym induction");
        List<String> offer = AppHarness.show(activity, "offers-detail");
        assertTrue(offer.toString(), offer.contains("Book a free induction at the sports centre reception."));
    }
}
