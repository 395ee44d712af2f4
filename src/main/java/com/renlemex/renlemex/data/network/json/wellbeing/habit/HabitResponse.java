/*
 * Wraps a single Habit at data.habit; callers unwrap it with getData().getHabit(), and each step
 * returns null when that level is missing.
 */
package com.renlemex.renlemex.data.network.json.wellbeing.habit;

import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class HabitResponse extends BaseResponse
{
    public class HabitData
    {
        private Habit habit;

        public Habit getHabit() {
            return habit;
        }
    }

    private HabitData data;

    public HabitData getData() {
        return data;
    }
}
