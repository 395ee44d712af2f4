/*
 * Returns per-user daily completion records for a challenge, held as data.users inside the common
 * success/error envelope.
 */
package com.renlemex.renlemex.data.network.json.challenges;

import com.renlemex.renlemex.data.entity.Challenges.ChallengeDailyCompletion;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class ChallengeDailyResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        private ChallengeDailyCompletion[] users;

        public ChallengeDailyCompletion[] getUsers() {
            return users;
        }
    }

}
