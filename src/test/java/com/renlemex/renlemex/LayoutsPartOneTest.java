/*
 * Inflates the main activity from its launcher intent and then one screen from each of several
 * fragment packages, putting each in turn into the activity's content frame and checking for a
 * view that only that screen's layout holds. It ends by showing an alert dialog fragment built
 * with one button, then checks the button row, the message text and that the dialog is on screen.
 * A layout or onCreateView that fails to inflate shows up as an exception or as a null view named
 * by the fragment's class.
 */
package com.renlemex.renlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.dialog.MaterialAlertDialogFragment;
import com.renlemex.renlemex.fragment.UpdateAuthTokenFragment;
import com.renlemex.renlemex.fragment.awards.AwardsFragment;
import com.renlemex.renlemex.fragment.challenges.ChallengesListFragment;
import com.renlemex.renlemex.fragment.circle.CircleFriendInviteFragment;
import com.renlemex.renlemex.fragment.dashboard.FeedbackSubmissionFragment;
import com.renlemex.renlemex.fragment.login.LoginSelectionFragment;
import com.renlemex.renlemex.fragment.onboard.TutorialFragment;
import com.renlemex.renlemex.fragment.shared.ReportOptionFragment;
import com.renlemex.renlemex.fragment.survey.NextStepConfirmationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsPartOneTest {

    @Test
    public void mainActivityAndOneScreenOfEachPackageInflateTheirLayouts() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs the posted work so the activity's first screen is set up before its frames are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.flContent));
        assertNotNull(activity.findViewById(R.id.flBlockerFront));

        // Each screen goes into the activity's content frame, so its own onCreateView inflates it.
        Object[][] screens = {
                { new LoginSelectionFragment(), R.id.btnLogin },
                { new ReportOptionFragment(), R.id.rgSelection },
                { new TutorialFragment(), R.id.llIndicator },
                { new FeedbackSubmissionFragment(), R.id.btnSend },
                { new CircleFriendInviteFragment(), R.id.etMobileNumber },
                { new AwardsFragment(), R.id.rvItems },
                { new ChallengesListFragment(), R.id.ivChallengeTopList },
                { new NextStepConfirmationFragment(), R.id.tvMessageBody },
                { new UpdateAuthTokenFragment(), R.id.btnTryAgain },
        };
        // Each row pairs a new fragment with one view id from its layout, and that id must be one
        // the fragment's layout really holds.
        for (Object[] screen : screens) {
            Fragment fragment = (Fragment) screen[0];
            // commitNow runs the replace at once, so getView is ready on the next lines; replace
            // also removes the previous screen, so only one screen is attached at a time.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flContent, fragment)
                    .commitNow();
            shadowOf(Looper.getMainLooper()).idle();
            View found = fragment.getView().findViewById((Integer) screen[1]);
            // The fragment's simple name is the failure message, which points to the screen whose
            // layout lacks the view.
            assertNotNull(fragment.getClass().getSimpleName(), found);
        }

        // Dialogs build their buttons from include_dialog_button into the alert layout.
        MaterialAlertDialogFragment alert = new MaterialAlertDialogFragment.Builder(activity)
                .setTitle("Title")
                .setMessage("Message")
                .addButton("OK", null)
                .build();
        // show adds the dialog fragment through a transaction that runs only when the main looper
        // idles, which is why the looper is idled before the dialog's view is read.
        alert.show(activity.getSupportFragmentManager(), "alert");
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout buttons = alert.getView().findViewById(R.id.llButtons);
        // The single addButton call must give exactly one child in the button row.
        assertEquals(1, buttons.getChildCount());
        assertEquals("OK", ((Button) buttons.getChildAt(0)).getText().toString());
        assertEquals("Message", ((TextView) alert.getView().findViewById(R.id.tvMessage)).getText().toString());
        assertTrue(alert.getView().isShown());
    }
}
