package com.renlemex.renlemex.fragment.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.user.User;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * From the feed a student opens the profile, edits a personal detail, then logs out; and the
 * accessibility screen keeps the high contrast choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ProfileJobTest extends AppHarness.WithServer {
    @Test
    public void editsGivenNameThenLogsOut() throws Exception {
        MainActivity activity = AppHarness.signIn(server, AppHarness.DEMO_EMAIL).get();
        AppHarness.click(activity, "Profile");
        AppHarness.click(activity, "Personal details");
        assertTrue(AppHarness.texts(activity).contains("Sam"));
        ((TextView) activity.findViewById(R.id.etGivenName)).setText("Samantha");
        AppHarness.click(activity, "Non-binary");
        AppHarness.click(activity, "Female");
        AppHarness.click(activity, "Update");

        assertTrue(AppHarness.texts(activity).contains("Personal details"));
        assertEquals("Samantha", Realm.getDefaultInstance().where(User.class).findFirst().getFirstName());

        AppHarness.click(activity, "Log out");
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle();

        List<String> texts = AppHarness.texts(activity);
        assertTrue(texts.toString(), texts.contains("Create an account") && texts.contains("Sign in"));
        assertNull(Realm.getDefaultInstance().where(User.class).findFirst());
    }

    @Test
    public void highContrastChoiceIsKeptWhenAccessibilityIsOpenedAgain() throws Exception {
        MainActivity activity = AppHarness.signIn(server, AppHarness.DEMO_EMAIL).get();
        AppHarness.click(activity, "Profile");
        AppHarness.click(activity, "Accessibility");
        SwitchCompat highContrast = activity.findViewById(R.id.scPreference);
        assertFalse(highContrast.isChecked());
        highContrast.performClick();
        AppHarness.settle();
        activity.onBackPressed();
        AppHarness.settle();

        AppHarness.click(activity, "Accessibility");
        assertTrue(((SwitchCompat) activity.findViewById(R.id.scPreference)).isChecked());
    }
}
