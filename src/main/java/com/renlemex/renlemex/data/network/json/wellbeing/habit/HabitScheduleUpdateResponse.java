/*
 * Describes the result of updating a habit schedule: data holds the updated HabitSchedule, its id
 * and the resulting log changes grouped into inserted, modified and deleted.
 */
package com.renlemex.renlemex.data.network.json.wellbeing.habit;

import com.google.gson.annotations.SerializedName;

import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitSchedule;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class HabitScheduleUpdateResponse extends BaseResponse
{

    public static class HabitLogUpdateData
    {
        private HabitLog[] inserted;
        private HabitLog[] modified;
        /**
         * Deleted logs arrive as plain int values, while inserted and modified carry full HabitLog
         * objects.
         */
        private int[] deleted;

        public int[] getDeleted() {
            return deleted;
        }

        public HabitLog[] getInserted() {
            return inserted;
        }

        public HabitLog[] getModified() {
            return modified;
        }
    }

    public static class HabitScheduleUpdateData
    {
        /**
         * Read from the habitSchedule key into a field named schedule.
         */
        @SerializedName("habitSchedule")
        private HabitSchedule schedule;

        /**
         * No annotation, so the key must match habitScheduleID exactly; a missing key leaves the
         * value at 0.
         */
        private int habitScheduleID;

        private HabitLogUpdateData logs;

        public HabitSchedule getSchedule() {
            return schedule;
        }

        public int getHabitScheduleID() {
            return habitScheduleID;
        }

        public HabitLogUpdateData getLogs() {
            return logs;
        }
    }


    private HabitScheduleUpdateData data;

    public HabitScheduleUpdateData getData() {
        return data;
    }
}
