/*
 * Wraps one HabitSchedule found at data.schedule, reached with getData().getSchedule(); in
 * HabitSchedulesResponse the same key holds an array instead.
 */
package com.renlemex.renlemex.data.network.json.wellbeing.habit;

import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitSchedule;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class HabitScheduleResponse extends BaseResponse
{
    public static class ScheduleData
    {
        private HabitSchedule schedule;

        public HabitSchedule getSchedule() {
            return schedule;
        }
    }

    private ScheduleData data;

    public ScheduleData getData() {
        return data;
    }
}
