/*
 * Each fragment goes through the app's Navigator, and the main looper is idled before its view is
 * checked, so every check sees the screen after its posted work has run. The checks are
 * structural: child counts, view types and parent links, and a list screen passes when its
 * RecyclerView has at least one laid-out row.
 */
package com.renlemex.renlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlemex.renlemex.activity.MainActivity;
import com.renlemex.renlemex.fragment.audio.PodcastIntroFragment;
import com.renlemex.renlemex.fragment.emotion.EmotionLogEditorFragment;
import com.renlemex.renlemex.fragment.feed.FeedFragment;
import com.renlemex.renlemex.fragment.support.SupportLandingFragment;
import com.renlemex.renlemex.fragment.support.helpnow.HelpNowFragment;
import com.renlemex.renlemex.fragment.support.helpnow.breathing.BreathingLandingFragment;
import com.renlemex.renlemex.fragment.support.helpnow.hereandnow.HereAndNowCountFragment;
import com.renlemex.renlemex.fragment.support.helpnow.pomodoro.PomodoroIntroFragment;
import com.renlemex.renlemex.fragment.support.offers.OfferListFragment;
import com.renlemex.renlemex.fragment.support.skills.SupportSkillsLandingFragment;
import com.renlemex.renlemex.fragment.wellbeing.WellbeingLandingFragment;
import com.renlemex.renlemex.fragment.wellbeing.habit.WellbeingHabitScheduleFragment;
import com.renlemex.renlemex.fragment.wellbeing.stats.MonthlyStatsLandingFragment;
import com.renlemex.renlemex.navigator.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * One fragment of each package of feed, emotion, wellbeing (habits, stats), support (help now,
 * breathing, here and now, pomodoro, offers, skills) and audio, each shown in MainActivity the way
 * the app navigates, so its own onCreateView and adapters inflate the layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsPartTwoTest {

    @Test
    public void oneFragmentOfEachPackageInflatesItsLayouts() {
        // The activity is built with no launch intent, and idling once lets its startup posts
        // finish before any fragment replaces its screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        View v = show(activity, new PodcastIntroFragment());
        // The podcast intro's selection group must hold two choices, and the play control must be
        // an ImageButton rather than just any view.
        assertEquals(2, ((RadioGroup) v.findViewById(R.id.rgSelection)).getChildCount());
        assertTrue(v.findViewById(R.id.ibPlay) instanceof ImageButton);

        v = show(activity, new FeedFragment());
        SwipeRefreshLayout refresh = v.findViewById(R.id.srlRefresh);
        // The list must sit directly inside the refresh layout, which is what lets a pull on the
        // list refresh it.
        assertEquals(refresh, v.findViewById(R.id.rvItems).getParent());

        v = show(activity, new EmotionLogEditorFragment());
        assertTrue(v.findViewById(R.id.tbToolbar) instanceof Toolbar);
        assertNotNull((RecyclerView) v.findViewById(R.id.rvItems));

        v = show(activity, new MonthlyStatsLandingFragment());
        LinearLayout dayHeaders = v.findViewById(R.id.llDayHeaders);
        // There must be seven day headers, one per weekday, each a TextView; rows(v) > 0 means the
        // month's RecyclerView laid out at least one row.
        assertEquals(7, dayHeaders.getChildCount());
        assertTrue(dayHeaders.getChildAt(0) instanceof TextView);
        assertTrue(rows(v) > 0);

        v = show(activity, new HereAndNowCountFragment());
        assertTrue(((LinearLayout) v.findViewById(R.id.llTicks)).getChildCount() > 0);

        v = show(activity, new OfferListFragment());
        assertTrue(v.findViewById(R.id.tbToolbar) instanceof Toolbar);

        // List screens: their adapters inflated rows from the list-item layouts.
        Fragment[] lists = {new WellbeingLandingFragment(), new WellbeingHabitScheduleFragment(),
                new SupportLandingFragment(), new HelpNowFragment(), new BreathingLandingFragment(),
                new PomodoroIntroFragment(), new SupportSkillsLandingFragment()};
        // Each list screen passes only if its adapter produced a row, so an empty adapter, or a
        // RecyclerView that never laid out, fails with the fragment's name.
        for (Fragment f : lists) {
            assertTrue(f.getClass().getSimpleName(), rows(show(activity, f)) > 0);
        }
    }

    private static View show(MainActivity activity, Fragment fragment) {
        // The navigate call must attach the fragment, so that after idling getView is non-null.
        Navigator.Builder((Activity) activity).setFragment(fragment).navigate();
        idle();
        assertNotNull(fragment.getClass().getSimpleName(), fragment.getView());
        return fragment.getView();
    }

    private static int rows(View root) {
        // Counts the children the RecyclerView holds after layout, which are the rows on screen
        // and not the adapter's item count; a layout with no rvItems view throws a
        // NullPointerException here.
        return ((RecyclerView) root.findViewById(R.id.rvItems)).getChildCount();
    }

    private static void idle() {
        // Runs the main-looper work that is due now without advancing the clock, so delayed posts
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
