/*
 * Exercises the questions on a habit's Stats and questions page in the signed-in app. It first
 * answers another user's question, likes the answer and reports the question, catching the brief
 * thanks. It then asks a question of its own, edits it and deletes it. The helpers type into the
 * shared etInput field. inRow climbs from a shown text to the row holding a button and clicks it,
 * and clickUnsettled clicks without settling so short-lived messages can still be read. The end
 * state is checked in Realm and on screen.
 */
package com.renlemex.renlemex.fragment.wellbeing.habit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitQuestion;
import com.renlemex.renlemex.view.WellbeingPieView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import io.realm.Realm;

/** On a habit's page, ask, edit and delete a question; answer a classmate's, like the answer, report the question. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class HabitQuestionJobTest extends AppHarness.WithServer {
    @Test
    public void askEditDeleteAndAnswerLikeReport() throws Exception {
        // Registering the URL-encoded question with the test server before sign-in makes it
        // available as the other user's question opened below. URLEncoder turns spaces into '+'
        // and '?' into %3F.
        AppHarness.stub(server, "ask?habitID=1&text=" + URLEncoder.encode("Any tips for calling home?", "UTF-8"));
        ActivityController<MainActivity> controller = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        Activity activity = controller.get();
        AppHarness.click(activity, "Wellbeing");
        WellbeingPieView pie = AppHarness.largestPie(activity.getWindow().getDecorView());
        long t = SystemClock.uptimeMillis();
        // Both events are sent at the top middle of the largest pie, a quarter of its height down.
        // This tap opens the habit list that contains Call a friend.
        pie.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pie.getWidth() / 2f, pie.getHeight() / 4f, 0));
        pie.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pie.getWidth() / 2f, pie.getHeight() / 4f, 0));
        AppHarness.settle();
        AppHarness.click(activity, "Call a friend");
        AppHarness.clickView(AppHarness.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Stats and questions"));

        // Answer a classmate's question, like the answer and report the question.
        AppHarness.click(activity, "Any tips for calling home?");
        AppHarness.click(activity, "Answer");
        // type writes straight into the shared etInput field, and Submit sends whatever it holds.
        type(activity, "Every Sunday evening.");
        AppHarness.click(activity, "Submit");
        inRow(activity, "Every Sunday evening.", R.id.ibLike);
        View answerRow = AppHarness.findText(activity.getWindow().getDecorView(), "Every Sunday evening.");
        // The climb stops at the first ancestor that holds a likes counter, which is the answer's
        // own row.
        while (answerRow.findViewById(R.id.tvLikes) == null) {
            answerRow = (View) answerRow.getParent();
        }
        // One like from this user must raise the row's counter to exactly 1.
        assertEquals("1", ((TextView) answerRow.findViewById(R.id.tvLikes)).getText().toString());
        inRow(activity, "Any tips for calling home?", R.id.ibReport);
        AppHarness.click(activity, "It is spam");
        // The thanks shows briefly (a snackbar), so look for it while the report goes out.
        clickUnsettled(AppHarness.findText(activity.getWindow().getDecorView(), "Submit"));
        boolean thanked = false;
        // There are at most 40 rounds, each moving the looper 50 ms and sleeping 30 ms of real
        // time, so the test gives up after 2 s of looper time.
        for (int i = 0; i < 40 && !thanked; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
            thanked = AppHarness.texts(activity).contains("Thank you for your report");
        }
        assertTrue(AppHarness.texts(activity).toString(), thanked);
        // Settling after the thanks lets the report finish before Back leaves the question.
        AppHarness.settle();
        activity.onBackPressed();
        AppHarness.settle();

        // Ask, edit and delete one's own question.
        AppHarness.click(activity, "Ask");
        type(activity, "How often do you call home?");
        AppHarness.click(activity, "Submit");
        AppHarness.click(activity, "How often do you call home?");
        // The edit button is in the row of the question just asked, so only the test's own
        // question is edited.
        inRow(activity, "How often do you call home?", R.id.ibEdit);
        type(activity, "How often do you call your family?");
        AppHarness.click(activity, "Submit");
        List<String> texts = AppHarness.show(activity, "question-edited");
        assertTrue(texts.toString(), texts.contains("How often do you call your family?"));
        inRow(activity, "How often do you call your family?", R.id.ibDelete);
        // The confirm dialog's Delete is found only within that dialog, so the page's own texts
        // are not matched.
        AppHarness.clickView(AppHarness.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
        // Only the other user's question may be left in Realm after the delete.
        assertEquals(1, Realm.getDefaultInstance().where(HabitQuestion.class).findAll().size());
        assertTrue(AppHarness.texts(activity).toString(), AppHarness.texts(activity).contains("Ask")); // back on the habit's page
    }

    /**
     * Every input screen in this test shares the etInput id, so one helper serves asking,
     * answering and editing.
     */
    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.etInput)).setText(text);
    }

    /** Clicks the view with this id in the list row that shows this text. */
    private static void inRow(Activity activity, String text, int id) {
        // The text must be on screen and some ancestor must hold the id; the climb stops at the
        // nearest such ancestor.
        View row = AppHarness.findText(activity.getWindow().getDecorView(), text);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
        // The click is settled so the next step sees the result, unlike clickUnsettled below.
        AppHarness.settle();
    }

    /** Clicks without letting the screen settle, so a message that shows only briefly can still be read. */
    private static void clickUnsettled(View view) {
        // The climb goes from the text up to the nearest clickable ancestor, and stops at the top
        // of the view tree if none is found.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

}
