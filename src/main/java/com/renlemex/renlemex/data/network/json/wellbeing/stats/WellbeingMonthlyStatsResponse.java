/*
 * Unwraps one month's wellbeing statistics from a server response: the inherited base envelope
 * holds a data object whose stats field is the MonthStats entity.
 */
package com.renlemex.renlemex.data.network.json.wellbeing.stats;

import com.renlemex.renlemex.data.entity.wellbeing.stats.MonthStats;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class WellbeingMonthlyStatsResponse extends BaseResponse {

    public static class StatsData {
        private MonthStats stats;

        public MonthStats getStats() {
            return stats;
        }
    }

    private StatsData data;

    public StatsData getData() {
        return data;
    }
}
