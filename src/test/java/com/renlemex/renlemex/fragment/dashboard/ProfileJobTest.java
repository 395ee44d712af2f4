/*
 * Runs three signed-in journeys through the profile screens on a tall fixed screen. The first
 * edits the given name, saves it to the local Realm User, and then logs out through a confirm
 * dialog, which clears that user and returns to the start screen. The second turns on the high
 * contrast switch and finds it still on when the screen is reopened. The third inserts favourite
 * posts and a question straight into Realm and checks that the favourites list orders them by
 * creation time.
 */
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
import com.renlemex.renlemex.data.entity.feed.FeedPost;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitQuestion;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * From the feed a student opens the profile, edits a personal detail, then logs out; and the
 * accessibility screen keeps the high contrast choice; the favourites list shows saved posts and
 * questions together, oldest first.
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

        // After Update, the profile menu entry is expected on screen. The new name is read back
        // from the stored User rather than from the form.
        assertTrue(AppHarness.texts(activity).contains("Personal details"));
        assertEquals("Samantha", Realm.getDefaultInstance().where(User.class).findFirst().getFirstName());

        AppHarness.click(activity, "Log out");
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle();

        List<String> texts = AppHarness.texts(activity);
        assertTrue(texts.toString(), texts.contains("Create an account") && texts.contains("Sign in"));
        // Logout is expected to delete the stored User, so the query finds none.
        assertNull(Realm.getDefaultInstance().where(User.class).findFirst());
    }

    @Test
    public void highContrastChoiceIsKeptWhenAccessibilityIsOpenedAgain() throws Exception {
        MainActivity activity = AppHarness.signIn(server, AppHarness.DEMO_EMAIL).get();
        AppHarness.click(activity, "Profile");
        AppHarness.click(activity, "Accessibility");
        SwitchCompat highContrast = activity.findViewById(R.id.scPreference);
        assertFalse(highContrast.isChecked());
        // performClick flips the switch as a tap would, so any listener attached to it runs.
        highContrast.performClick();
        AppHarness.settle();
        // Leaving and reopening the screen builds a new view, which must read the choice back from
        // where it was stored rather than from the old view.
        activity.onBackPressed();
        AppHarness.settle();

        AppHarness.click(activity, "Accessibility");
        assertTrue(((SwitchCompat) activity.findViewById(R.id.scPreference)).isChecked());
    }

    @Test
    public void favouritePostsAndQuestionsAreListedTogetherByDate() throws Exception {
        MainActivity activity = AppHarness.signIn(server, AppHarness.DEMO_EMAIL).get();
        // The two posts are created ten days apart (1767139200000 - 1766275200000 = 864000000 ms)
        // and the question falls between them, so the sort has three distinct times.
        final FeedPost older = post(12, "Welcome to the feed", 1766275200000L); // 2025-12-21
        final FeedPost newer = post(2, "Exam season: look after yourself", 1767139200000L); // 2025-12-31
        final HabitQuestion question = new HabitQuestion();
        question.realmSet$id(50);
        question.realmSet$habitId(1);
        question.realmSet$text("Any tips for calling home?");
        question.realmSet$createdAt(new Date(1766620800000L)); // 2025-12-25, between the posts
        question.setFavourite(true);
        Realm.getDefaultInstance().executeTransaction(r -> {
            // The posts are inserted newest first, so a list that kept insertion order would fail
            // and the expected order must come from sorting by date.
            r.insertOrUpdate(Arrays.asList(newer, older));
            r.insertOrUpdate(question);
        });

        AppHarness.click(activity, "Profile");
        AppHarness.click(activity, "Favourites");
        List<String> texts = AppHarness.texts(activity);
        int first = texts.indexOf("Welcome to the feed");
        int middle = texts.indexOf("Any tips for calling home?");
        int last = texts.indexOf("Exam season: look after yourself");
        // The check first >= 0 catches a missing oldest post, because -1 would otherwise pass the
        // first < middle comparison.
        assertTrue(texts.toString(), first >= 0 && first < middle && middle < last);
    }

    /**
     * Builds an unmanaged FeedPost of the plain post type, already marked favourite. It only
     * becomes visible to the screens once the test writes it to Realm.
     */
    private static FeedPost post(int id, String title, long createdAt) {
        FeedPost post = new FeedPost();
        post.realmSet$id(id);
        post.realmSet$itemType(FeedPost.TYPE_POST);
        post.realmSet$title(title);
        post.realmSet$createdAt(new Date(createdAt));
        post.setFavourited(true);
        return post;
    }
}
