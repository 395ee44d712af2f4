/*
 * Runs the whole registration and onboarding flow from a fresh launch, once for a student with an
 * email and once for a future student without one. The register helper taps through the sign-up
 * form, the setup steps, consent, the privacy choices and the tutorial. It stores the activity in
 * a field, so it must run before tap or any assertion uses that field. The first test checks the
 * app screen and the stored User flags. The second adds an email from the profile and checks it is
 * confirmed once the server reports the mailbox opened.
 */
package com.renlemex.renlemex.fragment.onboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.user.User;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A new student creates an account from the start screen and goes through onboarding to the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class OnboardJobTest extends AppHarness.WithServer {
    /**
     * Set by register and used by tap and the assertions. It is null until register runs.
     */
    private MainActivity activity;

    @Test
    public void newStudentRegistersSetsUpAPlanAndReachesTheApp() throws Exception {
        register("Student", "ada@example.ac.uk");
        List<String> texts = AppHarness.texts(activity);
        assertTrue(texts.toString(), texts.contains("Wellbeing") && texts.contains("Call a friend"));
        User user = Realm.getDefaultInstance().where(User.class).findFirst();
        assertEquals("ada@example.ac.uk", user.getEmail());
        // These flags are expected to reflect the Yes on consent and the Health choice made in
        // register.
        assertEquals(1, user.getShareHealth());
        assertEquals(1, user.getOnboardingCompleted());
    }

    /** A future student registers with no email; the profile asks for one, and its link makes it theirs. */
    @Test
    public void futureStudentRegistersThenAddsAnEmailInTheProfile() throws Exception {
        ActivityController<MainActivity> controller = register("Future student", null);
        AppHarness.click(activity, "Feed");
        AppHarness.click(activity, "Profile");
        AppHarness.click(activity, "Add your university email");
        ((TextView) activity.findViewById(R.id.etEmail)).setText("ada@example.ac.uk");
        // tap settles after the click, so the submitted email is on screen before the next check.
        tap(R.id.btnSubmit);
        assertTrue(AppHarness.texts(activity).toString(), AppHarness.texts(activity).contains("ada@example.ac.uk"));
        AppHarness.stub(server, "mailbox?email=ada@example.ac.uk&open=true");
        // After the server is stubbed to report the mailbox opened, the pause and resume give the
        // app a chance to notice it. The prompt must then be gone and the stored User marked as
        // validated.
        controller.pause().resume();
        AppHarness.settle();
        assertTrue(AppHarness.texts(activity).toString(), AppHarness.texts(activity).contains("Privacy settings"));
        assertFalse(AppHarness.texts(activity).contains("Add your university email"));
        assertTrue(Realm.getDefaultInstance().where(User.class).findFirst().isEmailValidated());
    }

    private ActivityController<MainActivity> register(String role, String email) throws Exception {
        // Starts from a fresh launch rather than a signed-in session, so the start screen with
        // Create an account is shown.
        ActivityController<MainActivity> controller = AppHarness.launch();
        activity = controller.get();
        AppHarness.click(activity, "Create an account");
        AppHarness.click(activity, role);
        tap(R.id.cbAgreement);
        AppHarness.click(activity, "Next");

        ((TextView) activity.findViewById(R.id.etGivenName)).setText("Ada");
        ((TextView) activity.findViewById(R.id.etFamilyName)).setText("Lovelace");
        tap(R.id.tvDateOfBirth);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 selects the fifth month.
        picker.updateDate(2000, 4, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(R.id.tvGender);
        AppHarness.click(activity, "Female");
        AppHarness.click(activity, "Confirm");

        // A null email leaves the field empty, and the future student role is still expected to
        // register.
        if (email != null) {
            ((TextView) activity.findViewById(R.id.etEmail)).setText(email);
        }
        tap(R.id.tvCampus);
        AppHarness.click(activity, "City Campus");
        tap(R.id.tvDegreeType);
        AppHarness.click(activity, "Undergraduate");
        tap(R.id.tvStudentCategory);
        AppHarness.click(activity, "Home student");
        tap(R.id.tvSubject);
        AppHarness.click(activity, "Computer Science");
        ((Spinner) activity.findViewById(R.id.spnStudyYear)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.spnStudyLength)).setSelection(3);
        AppHarness.click(activity, "Register");

        // Setup steps one to five: intro, wellbeing, course started, free days, a recommended habit.
        AppHarness.click(activity, "OK");
        AppHarness.click(activity, "OK");
        tap(R.id.rbYes);
        AppHarness.click(activity, "OK");
        tap(R.id.cctvMonday);
        AppHarness.click(activity, "Next");
        AppHarness.click(activity, "Morning");
        AppHarness.click(activity, "Next");

        // Consent, then the privacy choices, then the tutorial's three pages.
        AppHarness.click(activity, "Yes");
        AppHarness.click(activity, "Next");
        // The privacy step is expected to repeat the subject and campus chosen earlier, which
        // shows the form data was carried through.
        assertTrue(AppHarness.texts(activity).containsAll(List.of("Computer Science", "City Campus")));
        AppHarness.click(activity, "Health");
        AppHarness.click(activity, "Done");
        // Two ibNext taps move past the first two tutorial pages, and Get started sits on the
        // third.
        tap(R.id.ibNext);
        tap(R.id.ibNext);
        AppHarness.click(activity, "Get started");
        return controller;
    }

    /**
     * Clicks a view found by id, for controls located by id rather than by text, and settles
     * afterwards.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        AppHarness.settle();
    }
}
