/*
 * Here data is the HabitCompletionStatistics object itself, so getData() returns it directly with
 * no wrapper class in between.
 */
package com.renlemex.renlemex.data.network.json.wellbeing.habit;

import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitCompletionStatistics;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class HabitCompletionStatsResponse extends BaseResponse
{
    private HabitCompletionStatistics data;

    public HabitCompletionStatistics getData() {
        return data;
    }
}
