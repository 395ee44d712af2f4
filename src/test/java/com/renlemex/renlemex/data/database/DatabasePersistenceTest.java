/*
 * Writes two wellbeing categories, two habits and four habit logs into the default Realm in one
 * transaction, then closes it. It then checks that the app's static lookups and a fresh Realm
 * instance read the same data back from the database file. The logs are chosen so the pie slice
 * sums meet a pending log, an unscheduled but completed log, and a log from the previous day that
 * the date query must leave out.
 */
package com.renlemex.renlemex.data.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.utils.ColourUtils;
import com.renlemex.renlemex.view.WellbeingPieView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DatabasePersistenceTest {

    /**
     * Builds an unmanaged HabitLog from its fields; a null completedAt is what the counts below
     * expect for a log that is not yet completed.
     */
    private static HabitLog log(int id, int habitId, Date date, int scheduled, Date completedAt) {
        HabitLog log = new HabitLog();
        log.setId(id);
        log.setHabitId(habitId);
        log.setDate(date);
        log.setScheduled(scheduled);
        log.setCompletedAt(completedAt);
        return log;
    }

    @Test
    public void entitiesWrittenInATransactionAreFoundAgainAfterTheDatabaseIsReopened() {
        Application app = RuntimeEnvironment.getApplication();
        final Date today = new Date(1583020800000L);
        // One day earlier: 24 × 60 × 60 × 1000 = 86,400,000 ms, so log 103 falls outside the
        // equalTo("date", today) query.
        final Date yesterday = new Date(today.getTime() - 86400000L);
        final WellbeingCategory connect = new WellbeingCategory(1, "Connect", "#3366ff");
        // The constructor call here gives no order, so it is set through realmSet$order;
        // categories 1 and 2 get orders 1 and 2.
        connect.realmSet$order(1);
        final WellbeingCategory active = new WellbeingCategory(2, "Be active", "#ff6633");
        active.realmSet$order(2);

        // Written the way the app writes API data: lists handed to the realm inside a transaction.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                r.insertOrUpdate(Arrays.asList(connect, active));
                r.insertOrUpdate(Arrays.asList(new Habit(10, "Call a friend", null, 1, 7), new Habit(11, "Walk", null, 2, 7)));
                r.insertOrUpdate(Arrays.asList(log(100, 10, today, 1, today), log(101, 10, today, 1, null),
                        log(102, 11, today, 0, today), log(103, 11, yesterday, 1, null)));
            }
        });
        // Closing this instance before the lookups means the reads below go through new instances
        // opened on the written file.
        realm.close();
        assertTrue(new File(app.getFilesDir(), "renlemex.realm").isFile());

        // Reopened from the file by the app's own lookups.
        assertEquals(2, WellbeingCategory.getNumberOfCategories());
        assertEquals("Be active", WellbeingCategory.getWellbeingCateogry(2).getName());
        // Habit.getHabitCategoryColour looks up category 1 and must give the colour ColourUtils
        // parses from its stored hex.
        assertEquals(ColourUtils.getColourFromHex("#3366ff"), Habit.getHabitCategoryColour(app, 1));
        assertEquals(2, WellbeingPieView.getCategoryIdForSliceIndex(2));

        // Today's logs, read as NavigationBarUtil reads them, then summed into the pie slices.
        Realm reopened = Realm.getDefaultInstance();
        // Copied into an ArrayList so it can be passed to getPieSliceData; logs 100, 101 and 102
        // match today and 103 does not, hence size 3.
        ArrayList<HabitLog> todays = new ArrayList<>(reopened.where(HabitLog.class).equalTo("date", today).findAll());
        assertEquals(3, todays.size());
        WellbeingPieView.PieSliceData slices = WellbeingPieView.getPieSliceData(todays);
        // Index 0 is category 1 (habit 10) and index 1 is category 2 (habit 11). Logs 100 and 101
        // are both scheduled, giving count 2, and 101 has no completion, so category 1 is pending.
        // Log 102 has scheduled 0, so category 2 counts 0, yet its completion still counts, giving
        // completed counts 1 and 1.
        assertArrayEquals(new boolean[]{true, false}, slices.getPendingCategories());
        assertArrayEquals(new int[]{2, 0}, slices.getCategoryCounts());
        assertArrayEquals(new int[]{1, 1}, slices.getCompletedCounts());
        reopened.close();
    }
}
