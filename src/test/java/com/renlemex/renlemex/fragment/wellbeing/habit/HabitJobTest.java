/*
 * Covers the habit flows reached from the Wellbeing pie in the signed-in app. These are scheduling
 * for today, completing with units and its award, completing without a schedule and removing it,
 * creating a custom habit with a camera photo, and keeping the do-after cue. One cue test sets it
 * from another device through the server and the other sets it locally and then clears the
 * reminder. openHabitAction opens the action sheet of the Call a friend habit. Results are read
 * back both from the screen and from the default Realm, where the app stores HabitLog and
 * HabitSchedule.
 */
package com.renlemex.renlemex.fragment.wellbeing.habit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

import io.realm.Realm;

/** Pick a habit on the Wellbeing pie, schedule it for today, log it done with units, see the day's completion. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class HabitJobTest extends AppHarness.WithServer {
    /**
     * The day cell ids run Monday to Sunday, so an index of 0 means Monday and 6 means Sunday.
     */
    private static final int[] DAYS = {R.id.flMonday, R.id.flTuesday, R.id.flWednesday, R.id.flThursday, R.id.flFriday, R.id.flSaturday, R.id.flSunday};

    @Test
    public void scheduledHabitLoggedWithUnitsShowsInDayCompletion() throws Exception {
        ActivityController<MainActivity> controller = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        Activity activity = controller.get();
        AppHarness.click(activity, "Wellbeing");

        // Pick: the Connect slice, then the habit, then Schedule in its action sheet.
        openHabitAction(activity, "Schedule");
        // The Anytime label is only a way in; the loop below climbs from it to the row that holds
        // the day cells.
        View anytime = AppHarness.findText(activity.getWindow().getDecorView(), "Anytime");
        View row = (View) anytime.getParent();
        // The climb stops at the first ancestor that contains flMonday, which is the schedule row
        // for Anytime.
        while (row.findViewById(R.id.flMonday) == null) {
            row = (View) row.getParent();
        }
        // Calendar numbers Sunday as 1 and Monday as 2, so adding 5 mod 7 maps Monday to (2 + 5) %
        // 7 = 0 and Sunday to (1 + 5) % 7 = 6, the matching DAYS index.
        row.findViewById(DAYS[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7]).performClick();
        AppHarness.settle();
        AppHarness.click(activity, "Save");

        // Log today's scheduled habit done, with 2 calls.
        openHabitAction(activity, "Complete");
        // Completing a scheduled habit opens the units dialog, which the latest-dialog lookup
        // below finds.
        AppHarness.clickView(activity.findViewById(R.id.flTick));
        Dialog units = ShadowDialog.getLatestDialog();
        assertTrue(units.isShowing());
        // An empty field sends nothing, and the dialog stays for a number.
        ((EditText) units.findViewById(R.id.etPrimaryUnit)).setText("");
        units.findViewById(R.id.btnComplete).performClick();
        // The dialog must still be showing after the empty submit, so the next setText goes into
        // the same dialog.
        assertTrue(units.isShowing());
        ((EditText) units.findViewById(R.id.etPrimaryUnit)).setText("2");
        units.findViewById(R.id.btnComplete).performClick();
        AppHarness.settle();
        // The first completion brings an award; closing it finishes the completion.
        ShadowDialog.getLatestDialog().findViewById(R.id.ibClose).performClick();
        AppHarness.settle();

        // findFirst returns the first log for habit id 1. A null here would fail the test with a
        // NullPointerException.
        HabitLog log = Realm.getDefaultInstance().where(HabitLog.class).equalTo("habitId", 1).findFirst();
        assertNotNull(log.getCompletedAt());
        // Units equal the 2 typed into the primary unit field.
        assertEquals(2, log.getUnits());

        // The completed-count view opens the list of the day's completions.
        activity.findViewById(R.id.llCompletedCount).performClick();
        AppHarness.settle();
        List<String> texts = AppHarness.show(activity, "habit-day-completion");
        assertTrue(texts.toString(), texts.contains("You completed 'Call a friend' for the 1st time"));
        assertTrue(texts.toString(), texts.contains("Sam Taylor"));
        activity.onBackPressed();
        AppHarness.settle();
        // Once the screen has settled after Back, no dialog showing "New award" may be open. This
        // proves the award shown above did not appear a second time.
        assertTrue(ShadowDialog.getShownDialogs().stream() // the new award shown once
                .noneMatch(d -> d.isShowing() && AppHarness.findText(d.getWindow().getDecorView(), "New award") != null));
    }

    @Test
    public void customHabitWithACameraPhotoShowsInTheGrid() throws Exception {
        Activity activity = AppHarness.signIn(server, AppHarness.DEMO_EMAIL).get();
        AppHarness.click(activity, "Wellbeing");
        // Unlike the other tests, this one taps the Connect slice directly, because it adds a
        // custom habit rather than opening an existing habit's sheet.
        AppHarness.tapConnect(activity);
        AppHarness.click(activity, "Add a custom activity");
        ((EditText) activity.findViewById(R.id.etDescription)).setText("Bake for flatmates");
        AppHarness.click(activity, "Upload an image");
        // The permission is granted before Take photo is tapped, so the app goes straight to the
        // camera intent.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppHarness.clickView(ShadowDialog.getLatestDialog().findViewById(R.id.btnPhotoTake));
        // The camera saves a photo where the app asked, and returns.
        Intent camera = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The photo is written to the app's own EXTRA_OUTPUT URI, as a real camera would, so the
        // app can read it back after the result.
        try (OutputStream out = activity.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result data is null, so the app has to take the photo from the URI it passed in and
        // not from the returned intent.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        AppHarness.settle();
        AppHarness.click(activity, "Confirm");
        // Waiting until "Add a custom activity" shows again means the confirm has finished and the
        // grid is back.
        AppHarness.settleUntil(() -> AppHarness.texts(activity).contains("Add a custom activity"));
        List<String> texts = AppHarness.show(activity, "habit-custom-created");
        assertTrue(texts.toString(), texts.contains("Bake for flatmates") && texts.contains("Add a custom activity"));
    }

    @Test
    public void unscheduledCompletionTakesTheMiniTargetAndCanBeRemoved() throws Exception {
        ActivityController<MainActivity> controller = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        Activity activity = controller.get();
        AppHarness.click(activity, "Wellbeing");

        openHabitAction(activity, "Complete");
        // This path skips scheduling, so the log below must have 0 in its scheduled field.
        AppHarness.click(activity, "Complete without a schedule");
        // The units dialog offers the habit's mini target (1 call); accept it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnComplete).performClick();
        AppHarness.settle();
        // The close button of the award dialog finishes the completion, as in the scheduled test.
        ShadowDialog.getLatestDialog().findViewById(R.id.ibClose).performClick();
        AppHarness.settle();
        HabitLog log = Realm.getDefaultInstance().where(HabitLog.class).equalTo("habitId", 1).findFirst();
        assertEquals(0, log.getScheduled());
        assertEquals(1, log.getUnits());

        // Undo: today's row on the Wellbeing tab, then Remove.
        AppHarness.click(activity, "Call a friend");
        // After removal, the Realm query finds no log and the habit name is gone from the screen.
        AppHarness.click(activity, "Remove from unscheduled");
        List<String> texts = AppHarness.show(activity, "habit-unscheduled-removed");
        assertNull(Realm.getDefaultInstance().where(HabitLog.class).equalTo("habitId", 1).findFirst());
        assertFalse(texts.toString(), texts.contains("Call a friend"));
    }

    @Test
    public void doAfterCueSetOnAnotherPhoneShowsInTheEditorAndIsKeptOnSave() throws Exception {
        // The setup stands for another device, so no local schedule exists before the app reads
        // one from the server.
        Activity activity = AppHarness.signIn(server, AppHarness.DEMO_EMAIL).get();
        // On another phone (an older app, with an old-format token) the same person schedules the habit
        // for tomorrow morning, after breakfast; this phone has no copy of that schedule.
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "habit/updateHabitSchedule").openConnection();
        post.setDoOutput(true);
        // The token comes from AppHarness.stub's JSON reply, read as the string under "token".
        post.setRequestProperty("AuthToken", AppHarness.stub(server, "oldToken?email=" + AppHarness.DEMO_EMAIL).get("token").getAsString());
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            // The weekday uses ISO numbering with Monday as 1 and Sunday as 7. If today is a
            // Sunday, tomorrow gives weekDayID 1. The date is today's ISO date string.
            out.write(("{\"habitID\":1,\"date\":\"" + LocalDate.now() + "\",\"morningAfter\":\"Breakfast\",\"schedule\":[{\"weekDayID\":"
                    + LocalDate.now().plusDays(1).getDayOfWeek().getValue() + ",\"dayTimeID\":1}]}").getBytes("UTF-8"));
        }
        // Reading the response code sends the request and blocks until the reply; 200 shows the
        // server stored the schedule.
        assertEquals(200, post.getResponseCode());

        AppHarness.click(activity, "Wellbeing");
        openHabitAction(activity, "Schedule");
        // The editor shows Breakfast only if it loaded the schedule from the server, since this
        // device has no stored copy.
        List<String> texts = AppHarness.show(activity, "habit-schedule-from-server");
        assertTrue(texts.toString(), texts.contains("Breakfast"));
        AppHarness.click(activity, "Save");
        // After Save, the stored schedule for habit id 1 must still carry the cue from the server.
        assertEquals("Breakfast", Realm.getDefaultInstance().where(HabitSchedule.class).equalTo("habitId", 1).findFirst().getMorningAfter());
    }

    @Test
    public void clearingTheReminderKeepsTheDoAfterCue() throws Exception {
        Activity activity = AppHarness.signIn(server, AppHarness.DEMO_EMAIL).get();
        AppHarness.click(activity, "Wellbeing");
        openHabitAction(activity, "Schedule");
        // The climb starts from the Morning label and stops at the first ancestor that holds the
        // day cells, the morning row.
        View row = (View) AppHarness.findText(activity.getWindow().getDecorView(), "Morning").getParent();
        while (row.findViewById(R.id.flMonday) == null) {
            row = (View) row.getParent();
        }
        // Picking Monday gives the morning slot a day, so the after and reminder fields below
        // belong to a real schedule entry.
        row.findViewById(R.id.flMonday).performClick();
        // The morning's "do it after": Breakfast; then its reminder time cleared.
        AppHarness.clickView(activity.findViewById(R.id.llAfter));
        ((EditText) activity.findViewById(R.id.etInput)).setText("Breakfast");
        AppHarness.clickView(activity.findViewById(R.id.btnDone));
        AppHarness.clickView(activity.findViewById(R.id.llReminder));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.settle();
        List<String> texts = AppHarness.show(activity, "habit-schedule-reminder-cleared");
        assertTrue(texts.toString(), texts.contains("Breakfast") && texts.contains("Select a reminder time"));
        AppHarness.click(activity, "Save");
        // Save must keep Breakfast as the do-after cue even though the reminder was cleared.
        assertEquals("Breakfast", Realm.getDefaultInstance().where(HabitSchedule.class).equalTo("habitId", 1).findFirst().getMorningAfter());
    }

    /** From the Wellbeing tab: taps the pie's Connect slice, picks "Call a friend" and the action in its sheet. */
    private static void openHabitAction(Activity activity, String action) {
        // Every test that uses this helper must already be on the Wellbeing tab so the pie is
        // there.
        AppHarness.tapConnect(activity);
        AppHarness.click(activity, "Call a friend");
        // The action is found only inside the latest dialog's window, so an item with the same
        // text elsewhere on screen is not tapped.
        AppHarness.clickView(AppHarness.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action));
    }
}
