package com.renlemex.renlemex.fragment.awards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.R;
import com.renlemex.renlemex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The awards list from the Wellbeing tab, one award not yet earned opened from it, and its habit rows scrolled once one is earned. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AwardsJobTest extends AppHarness.WithServer {
    @Test
    public void openAnAwardFromTheList() throws Exception {
        ActivityController<MainActivity> c = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        AppHarness.click(c.get(), "Wellbeing");
        c.get().findViewById(R.id.btnAwards).performClick();
        AppHarness.settle();
        List<String> list = AppHarness.show(c.get(), "awards-list");
        assertTrue(list.toString(), list.contains("Habit awards") && list.indexOf("Connect") > list.indexOf("Habit awards"));

        c.get().findViewById(R.id.llAward7).performClick(); // Connect, 7 days
        AppHarness.settle();
        List<String> detail = AppHarness.show(c.get(), "award-detail");
        assertTrue(detail.toString(), detail.contains("Complete Connect habits on 7 days to earn this award."));
    }

    @Test
    public void habitAwardRowsScrolledShowOnlyTheirOwnCategorysAwards() throws Exception {
        ActivityController<MainActivity> c = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        Activity a = c.get();
        AppHarness.click(a, "Wellbeing");
        // "Call a friend" done on each of the last seven days, oldest first: the seventh earns Connect's 7-day award.
        for (int day = 0; day < 6; day++) {
            AppHarness.clickView(a.findViewById(R.id.ibPrev));
        }
        for (int day = 0; day < 7; day++) {
            if (day > 0) {
                AppHarness.clickView(a.findViewById(R.id.ibNext));
            }
            AppHarness.tapConnect(a);
            AppHarness.click(a, "Call a friend");
            AppHarness.clickView(AppHarness.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Complete"));
            AppHarness.click(a, "Complete without a schedule");
            ShadowDialog.getLatestDialog().findViewById(R.id.btnComplete).performClick(); // the mini target
            AppHarness.settle();
            Dialog shown = ShadowDialog.getLatestDialog();
            if (shown.isShowing() && shown.findViewById(R.id.ibClose) != null) { // a new award: First step, then Connect's 7 days
                AppHarness.clickView(shown.findViewById(R.id.ibClose));
            }
            if (ShadowDialog.getLatestDialog().isShowing()) { // asked once to rate the app
                AppHarness.click(a, "Not really");
            }
        }

        // The largest font, and the phone turned sideways: a habit row is now taller than the list shows, so a
        // row scrolled off is handed on to another category (with five categories, no other way).
        RuntimeEnvironment.setFontScale(2.0f);
        RuntimeEnvironment.setQualifiers("+land");
        a = c.configurationChange().visible().get(); // the activity made again, and its window shown
        AppHarness.settle();
        // The awards list scrolled down to its end and back, each habit row read as it shows.
        a.findViewById(R.id.btnAwards).performClick();
        AppHarness.settle();
        RecyclerView list = (RecyclerView) AppHarness.findText(a.getWindow().getDecorView(), "Habit awards").getParent();
        Set<String> rows = new LinkedHashSet<>();
        for (int step = 0; step < 48; step++) {
            list.scrollBy(0, step < 24 ? 50 : -50);
            AppHarness.settle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView caption = list.getChildAt(i).findViewById(R.id.tvAwardCaption7);
                if (caption != null) {
                    rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText() + ": " + caption.getText());
                }
            }
        }
        AppHarness.show(a, "awards-scrolled");
        assertEquals(List.of("Connect: Earned once", "Be active: 7 days", "Take notice: 7 days", "Keep learning: 7 days", "Give: 7 days"),
                new ArrayList<>(rows));
    }
}
