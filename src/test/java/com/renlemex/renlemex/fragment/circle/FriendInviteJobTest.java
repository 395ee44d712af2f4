/*
 * Checks the friend invite form's validation and hand-off. With only names filled, Send invite
 * shows an error dialog and leaves the transfer field of the activity-scoped FriendViewModel
 * empty. Once a mobile number is added, the same tap places the new Friend in that field and the
 * screen goes back to the profile. The view model comes from the activity scope, so the test sees
 * what the fragment stores there.
 */
package com.renlemex.renlemex.fragment.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.friend.Friend;
import com.renlemex.renlemex.data.model.FriendViewModel;
import com.renlemex.renlemex.navigator.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Inviting a friend to the circle. No screen of the first commit opens this one, so the
 * test opens it over the profile with the app's own Navigator, as a caller would.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendInviteJobTest extends AppHarness.WithServer {
    @Test
    public void inviteNeedsAWayToContactTheFriendThenHandsTheFriendBack() throws Exception {
        MainActivity activity = AppHarness.signIn(server, AppHarness.DEMO_EMAIL).get();
        AppHarness.click(activity, "Profile");
        // The fragment is opened over the profile screen, so going back after the invite lands on
        // a screen whose texts the last assertion can check.
        new Navigator.Builder((Activity) activity).setFragment(new CircleFriendInviteFragment()).setBackstackTag("_invite").navigate();
        AppHarness.settle();

        ((TextView) activity.findViewById(R.id.etForename)).setText("Alex");
        ((TextView) activity.findViewById(R.id.etSurname)).setText("Morgan");
        AppHarness.click(activity, "Send invite");
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please enter a mobile number or an email address",
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // The error is closed before checking the view model, so the second attempt starts from a
        // plain form with no dialog in front.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FriendViewModel friends = ViewModelProviders.of(activity).get(FriendViewModel.class);
        // A failed validation must leave nothing in the transfer field.
        assertNull(friends.friendTransfer);

        ((TextView) activity.findViewById(R.id.etMobileNumber)).setText("07700 900123");
        AppHarness.click(activity, "Send invite");

        Friend friend = friends.friendTransfer;
        // The names typed into the form must come through unchanged on the handed-back Friend.
        assertEquals("Alex Morgan", friend.getForename() + " " + friend.getSurname());
        // The Favourites entry is taken as proof that the screen returned to the profile after the
        // invite.
        assertTrue(AppHarness.texts(activity).contains("Favourites"));
    }
}
