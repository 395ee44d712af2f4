/*
 * Unlike most replies here, data is the CurrentStreak entity itself, with no wrapper class in
 * between.
 */
package com.renlemex.renlemex.data.network.json.awards;

import com.renlemex.renlemex.data.entity.awards.CurrentStreak;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class CurrentStreakResponse extends BaseResponse {
    private CurrentStreak data;

    public CurrentStreak getData() {
        return data;
    }
}
