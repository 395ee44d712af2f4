/*
 * Follows one mood entry from the feed to the Mood tab. Tapping a feeling opens its editor with
 * suggestions, and submitting a note shows a confirmation dialog. The entry must then appear in
 * the month history with its note. The fixed screen size keeps the layout, and so the set of
 * visible texts, the same from run to run.
 */
package com.renlemex.renlemex.fragment.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Log a feeling with a note from the feed, see podcast suggestions, then find it in the Mood tab's month. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class MoodJobTest extends AppHarness.WithServer {
    @Test
    public void loggedFeelingShowsInMonthHistory() throws Exception {
        ActivityController<MainActivity> controller = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        MainActivity activity = controller.get();
        AppHarness.click(activity, "Anxious");
        List<String> texts = AppHarness.show(activity, "mood-1-editor");
        assertTrue(texts.toString(), texts.contains("Feeling Anxious") && texts.contains("Things that might help") && texts.contains("Managing worry"));
        // The suggestions are expected to show in full, with no Show more control.
        assertTrue(texts.toString(), !texts.contains("Show more"));

        ((EditText) activity.findViewById(R.id.etInput)).setText("Exam tomorrow");
        activity.findViewById(R.id.btnSubmit).performClick();
        AppHarness.settle();
        // The confirmation is read from the standard message view of the latest dialog, which is
        // the one the submit opened.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Your feeling has been logged", message.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        activity.onBackPressed();
        AppHarness.settle();
        AppHarness.click(activity, "Mood");
        texts = AppHarness.show(activity, "mood-2-history");
        int at = texts.indexOf("Anxious");
        // A result of at > 0 rejects both a missing label (-1) and a label at the very start. The
        // note is expected exactly two texts after the feeling label in the history row.
        assertTrue(texts.toString(), at > 0 && texts.get(at + 2).equals("Exam tomorrow"));
    }
}
