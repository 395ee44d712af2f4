/*
 * Drives a five-item bottom navigation bar inside a given view: it highlights the selected item,
 * wires a click handler onto each item container, and fills the wellbeing pie icon from today's
 * habit logs. setupNavigationBar is the entry point; it loads the pie data from Realm, attaches
 * the listeners and then marks the starting item active. Each click goes through
 * onNavigationItemClick, which repaints every item via setNavigationActive and then reports the
 * chosen area constant to the caller's listener.
 */
package com.renlemex.renlemex.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.view.WellbeingPieView;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class NavigationBarUtil {
    /**
     * Area identifiers matched against the first column of the table in setNavigationActive and
     * passed to the listener; they are not view ids.
     */
    public static final int NAVIGATION_AREA_FEED = 1;
    public static final int NAVIGATION_AREA_DASHBOARD = 2;
    public static final int NAVIGATION_AREA_WELLBEING = 3;
    public static final int NAVIGATION_AREA_SUPPORT = 4;
    public static final int NAVIGATION_AREA_MONEY = 5;

    private static void onNavigationItemClick(final View view,
                                              final int navigationBarItemId,
                                              final OnNavigationChangedListener listener) {
        // Convenience overload that always reports the change to the listener.
        onNavigationItemClick(view, navigationBarItemId, listener, true);
    }

    private static void onNavigationItemClick(final View view,
                                              final int navigationBarItemId,
                                              final OnNavigationChangedListener listener,
                                              boolean triggerNavigation) {
        // The highlight is repainted before the listener runs, and even when no listener is given
        // or triggerNavigation is false.
        setNavigationActive(view, navigationBarItemId);

        if (triggerNavigation && listener != null) {
            listener.onNavigationChanged(navigationBarItemId);
        }
    }

    public static void setNavigationActive(final View view, final int navigationBarItemId) {
        // Fade duration in milliseconds for each child's alpha animation.
        int alphaQuick = 100;

        // Each row is {area id, container view id, inactive icon, active icon}, and the loop reads
        // columns by these positions. Example: with id WELLBEING (3), the wellbeing row gets its
        // filled icon, the active colour and alpha 1.0, while the other four get the empty icon,
        // the inactive colour and alpha 0.4. An id matching no row leaves every item inactive.
        int[][] navigationState = new int[][] {
            { NAVIGATION_AREA_FEED, R.id.llFeed, R.drawable.ic_feed_empty, R.drawable.ic_feed_filled },
            { NAVIGATION_AREA_MONEY, R.id.llMoney, R.drawable.ic_mood_journal_empty, R.drawable.ic_mood_journal_filled },
            { NAVIGATION_AREA_WELLBEING, R.id.llWellbeing, R.drawable.ic_wellbeing_empty, R.drawable.ic_wellbeing_filled },
            { NAVIGATION_AREA_SUPPORT, R.id.llSupport, R.drawable.ic_explore_empty, R.drawable.ic_explore_filled },
            { NAVIGATION_AREA_DASHBOARD, R.id.llChallenge, R.drawable.ic_challenges_filled, R.drawable.ic_challenges_filled }
        };

        for (int navigationItemIndex = 0; navigationItemIndex < navigationState.length; navigationItemIndex++) {
            int iconResource = navigationState[navigationItemIndex][3];
            int colorResource = R.color.navigation_active;
            float alpha = 1.0f;

            if (navigationState[navigationItemIndex][0] != navigationBarItemId) {
                iconResource = navigationState[navigationItemIndex][2];
                colorResource = R.color.navigation_inactive;
                alpha = 0.4f;
            }

            // Items absent from the given view are skipped rather than failing.
            ViewGroup navigationItem = (ViewGroup)view.findViewById(navigationState[navigationItemIndex][1]);

            if (navigationItem != null) {
                for (int i = 0; i < navigationItem.getChildCount(); i++) {
                    // The pie child is not faded; its border colour carries the active or inactive
                    // state instead.
                    if (navigationItem.getChildAt(i).getId() != R.id.wbpPie) {
                        navigationItem.getChildAt(i)
                                .animate()
                                .setDuration(alphaQuick)
                                .alpha(alpha);
                    }
                    else {
                        ((WellbeingPieView)navigationItem.getChildAt(i)).setBorderColourRes(colorResource);
                    }

                    // Any ImageView child also gets the row's icon for the current state.
                    if (navigationItem.getChildAt(i) instanceof ImageView) {
                        ((ImageView) navigationItem.getChildAt(i)).setImageResource(iconResource);
                    }
                }
            }
        }
    }

    public static void setupNavigationBar(Context context,
                                          final View navigationBarContainer,
                                          final int navigationBarItemId,
                                          final OnNavigationChangedListener onNavigationChangedListener) {
        WellbeingPieView wellbeingIcon = (WellbeingPieView)navigationBarContainer.findViewById(R.id.wbpPie);
        WellbeingPieUtils.setupDefaultPie(wellbeingIcon, context);
        // The default instance is closed further down once the pie data has been computed.
        Realm realm = Realm.getDefaultInstance();
        Calendar startCal = Calendar.getInstance();
        // Today's midnight in UTC; the equality query below matches only habit logs whose date is
        // exactly that instant.
        startCal.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateUtil.stripTimeFromCalendar(startCal);
        RealmQuery<HabitLog> habitLogQuery = realm.where(HabitLog.class);
        habitLogQuery.equalTo("date", startCal.getTime());
        RealmResults<HabitLog> habitLogEntities = habitLogQuery.findAll();
        ArrayList<HabitLog> habitLogList = new ArrayList<>(habitLogEntities);
        // Slice data is computed before realm.close(), since Realm query results and their objects
        // can only be read while the instance is open.
        WellbeingPieView.PieSliceData pieSliceData = WellbeingPieView.getPieSliceData(habitLogList);
        realm.close();
        wellbeingIcon.setPending(pieSliceData.getPendingCategories());
        wellbeingIcon.setCounts(pieSliceData.getCompletedCounts());

        // The star is shown only when there are pending categories and none of them has a zero count.
        boolean showStar = true;
        // Tracks whether any category is pending at all, so an all-false pending array hides the
        // star. Example: pending {true,false,true} with counts {2,0,1} shows it; counts {2,0,0}
        // hide it, since pending index 2 has zero, while the zero at non-pending index 1 is
        // ignored.
        boolean hasPending = false;

        for (int i = 0; i < pieSliceData.getPendingCategories().length; i++) {
            if (pieSliceData.getPendingCategories()[i]) {
                hasPending = true;
                if (pieSliceData.getCategoryCounts()[i] == 0) {
                    showStar = false;
                    break;
                }
            }
        }
        wellbeingIcon.setShowStar(showStar && hasPending);

        // findViewById results are used without null checks, so the container must hold all five
        // item views as well as the pie; each handler captures the container and listener from
        // this call.
        navigationBarContainer.findViewById(R.id.llFeed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationItemClick(navigationBarContainer, NavigationBarUtil.NAVIGATION_AREA_FEED, onNavigationChangedListener);
            }
        });

        navigationBarContainer.findViewById(R.id.llChallenge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationItemClick(navigationBarContainer, NavigationBarUtil.NAVIGATION_AREA_DASHBOARD, onNavigationChangedListener);
            }
        });

        navigationBarContainer.findViewById(R.id.llWellbeing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationItemClick(navigationBarContainer, NavigationBarUtil.NAVIGATION_AREA_WELLBEING, onNavigationChangedListener);
            }
        });

        navigationBarContainer.findViewById(R.id.llSupport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationItemClick(navigationBarContainer, NavigationBarUtil.NAVIGATION_AREA_SUPPORT, onNavigationChangedListener);
            }
        });

        navigationBarContainer.findViewById(R.id.llMoney).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationItemClick(navigationBarContainer, NavigationBarUtil.NAVIGATION_AREA_MONEY, onNavigationChangedListener);
            }
        });

        // Initial highlight only; the listener is not called for the starting item.
        setNavigationActive(navigationBarContainer, navigationBarItemId);
    }

    /**
     * Receives the area constant of the item the user tapped.
     */
    public static abstract class OnNavigationChangedListener {
        public abstract void onNavigationChanged(int navigationItemId);
    }
}
