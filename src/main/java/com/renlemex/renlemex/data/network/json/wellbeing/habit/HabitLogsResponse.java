/*
 * Carries Habit records and HabitLog entries side by side under data, as two independent arrays;
 * the class does not pair a log with its habit, so any matching between them happens outside it.
 */
package com.renlemex.renlemex.data.network.json.wellbeing.habit;

import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class HabitLogsResponse extends BaseResponse
{
    public static class HabitLogsData
    {
        private Habit[] habits;
        private HabitLog[] habitLogs;

        public HabitLog[] getHabitLogs() {
            return habitLogs;
        }

        public Habit[] getHabits() {
            return habits;
        }
    }

    private HabitLogsData data;

    public HabitLogsData getData() {
        return data;
    }
}
