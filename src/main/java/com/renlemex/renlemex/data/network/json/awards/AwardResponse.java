/*
 * Returns a single award, wrapped as data.award inside the common success/error envelope.
 */
package com.renlemex.renlemex.data.network.json.awards;

import com.renlemex.renlemex.data.entity.awards.Award;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class AwardResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        private Award award;

        public Award getAward() {
            return award;
        }
    }
}
