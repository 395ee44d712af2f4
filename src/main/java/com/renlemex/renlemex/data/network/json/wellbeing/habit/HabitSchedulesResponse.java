/*
 * Wraps an array of HabitSchedule under data.schedule; despite the singular name, getSchedule()
 * returns the whole array, or null if the key is absent.
 */
package com.renlemex.renlemex.data.network.json.wellbeing.habit;

import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitSchedule;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class HabitSchedulesResponse extends BaseResponse
{

    public static class ScheduleData
    {
        private HabitSchedule[] schedule;

        public HabitSchedule[] getSchedule() {
            return schedule;
        }
    }

    private ScheduleData data;

    public ScheduleData getData() {
        return data;
    }
}
