/*
 * Returns the Habit array found at data.habits, reached through getData().getHabits(), which
 * yields null if the response leaves it out.
 */
package com.renlemex.renlemex.data.network.json.wellbeing.habit;

import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class HabitsResponse extends BaseResponse
{

    public class HabitData
    {
        private Habit[] habits;

        public Habit[] getHabits() {
            return habits;
        }
    }

    private HabitData data;

    public HabitData getData() {
        return data;
    }
}
