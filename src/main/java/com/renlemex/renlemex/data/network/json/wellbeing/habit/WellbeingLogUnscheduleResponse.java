/*
 * Returns the id of the habit log that was unscheduled, held under data.
 */
package com.renlemex.renlemex.data.network.json.wellbeing.habit;

import com.google.gson.annotations.SerializedName;

import com.renlemex.renlemex.data.network.json.BaseResponse;

public class WellbeingLogUnscheduleResponse extends BaseResponse
{
    public class UnscheduledData
    {
        /**
         * The key is habitLogID; without it the value reads as 0.
         */
        @SerializedName("habitLogID")
        private int habitLogId;

        public int getHabitLogId() {
            return habitLogId;
        }
    }


    private UnscheduledData data;

    public UnscheduledData getData() {
        return data;
    }
}
