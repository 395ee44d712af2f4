/*
 * Reports the completions of one habit on one date: data carries the habit id, the date and an
 * array of HabitDayCompletion entries.
 */
package com.renlemex.renlemex.data.network.json.wellbeing.habit;

import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitDayCompletion;
import com.renlemex.renlemex.data.network.json.BaseResponse;

import java.util.Date;

public class HabitDayCompletionResponse extends BaseResponse
{
    public class CompletionData
    {
        /**
         * Plain int, so a missing habitId reads as 0 rather than null.
         */
        private int habitId;
        private HabitDayCompletion[] completed;
        private Date date;

        public HabitDayCompletion[] getCompleted() {
            return completed;
        }

        public Date getDate() {
            return date;
        }

        public int getHabitId() {
            return habitId;
        }
    }

    private CompletionData data;

    public CompletionData getData() {
        return data;
    }
}
