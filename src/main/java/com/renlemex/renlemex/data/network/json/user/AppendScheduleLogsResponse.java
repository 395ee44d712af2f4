/*
 * Holds the outcome of appending schedule logs: the affected Habit records plus the HabitLog
 * changes split into inserted, modified and deleted arrays, all under data.
 */
package com.renlemex.renlemex.data.network.json.user;

import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class AppendScheduleLogsResponse extends BaseResponse
{
    /**
     * Each array is a separate list of full HabitLog objects; an array left out of the response
     * stays null rather than empty.
     */
    public class LogData
    {
        private HabitLog[] inserted;
        private HabitLog[] modified;
        private HabitLog[] deleted;

        public HabitLog[] getDeleted() {
            return deleted;
        }

        public HabitLog[] getInserted() {
            return inserted;
        }

        public HabitLog[] getModified() {
            return modified;
        }
    }

    public class AppendData
    {
        private Habit[] habits;
        private LogData logs;

        public Habit[] getHabits() {
            return habits;
        }

        public LogData getLogs() {
            return logs;
        }
    }

    private AppendData data;

    public AppendData getData() {
        return data;
    }
}
