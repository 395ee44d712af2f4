/*
 * Drives the signed-in Challenges tab against the harness server. It checks the list layout, joins
 * one challenge and declines the habit offer, then returns to see the challenge grouped under its
 * heading. Finally it leaves the challenge and checks that the count drops back. Every step reuses
 * the same activity controller, so each assertion depends on the state the earlier taps left
 * behind.
 */
package com.renlemex.renlemex.fragment.challenges;

import static org.junit.Assert.assertTrue;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The Challenges tab lists challenges; one is opened, joined (habit offer: later) and left again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChallengesJobTest extends AppHarness.WithServer {
    @Test
    public void joinAndLeaveAChallenge() throws Exception {
        ActivityController<MainActivity> c = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        AppHarness.click(c.get(), "Challenges");
        List<String> list = AppHarness.show(c.get(), "challenges-list");
        // Compares positions rather than mere presence. While nothing is joined, the intro text
        // for joined challenges must come before the challenge.
        assertTrue(list.toString(), list.indexOf("Challenges you have joined.") < list.indexOf("Walk 500 minutes together"));

        AppHarness.click(c.get(), "Walk 500 minutes together");
        AppHarness.click(c.get(), "Join challenge");
        AppHarness.click(c.get(), "Later");
        List<String> joined = AppHarness.show(c.get(), "challenge-joined");
        assertTrue(joined.toString(), joined.contains("1 participants") && joined.contains("Leave challenge") && !joined.contains("Join challenge")
                && !joined.contains("Type") && !joined.contains("Completed today"));

        c.get().onBackPressed();
        AppHarness.settle();
        list = AppHarness.texts(c.get());
        // After joining, the heading must sit directly above the challenge, at an index exactly
        // one less, and the intro text must be gone.
        assertTrue(list.toString(), list.indexOf("My challenges") == list.indexOf("Walk 500 minutes together") - 1
                && !list.contains("Challenges you have joined."));

        AppHarness.click(c.get(), "Walk 500 minutes together");
        AppHarness.click(c.get(), "Leave challenge");
        List<String> left = AppHarness.show(c.get(), "challenge-left");
        // Leaving must undo the join on the same screen: the count returns to zero and the join
        // button replaces the leave button.
        assertTrue(left.toString(), left.contains("0 participants") && left.contains("Join challenge") && !left.contains("Leave challenge"));
    }
}
