/*
 * Returns a single HabitLog together with any Award entries the user received, both under data;
 * callers read getData().getHabitLog() and getData().getUserAwards().
 */
package com.renlemex.renlemex.data.network.json.wellbeing.habit;

import com.renlemex.renlemex.data.entity.awards.Award;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class HabitLogResponse extends BaseResponse
{
    public static class HabitLogData
    {
        private HabitLog habitLog;

        /**
         * Null, not an empty array, when the response carries no userAwards key.
         */
        private Award[] userAwards;

        public HabitLog getHabitLog() {
            return habitLog;
        }

        public Award[] getUserAwards() {
            return userAwards;
        }
    }

    private HabitLogData data;

    public HabitLogData getData() {
        return data;
    }
}
