/*
 * Returns an array of awards, wrapped as data.awards inside the common success/error envelope.
 */
package com.renlemex.renlemex.data.network.json.awards;

import com.renlemex.renlemex.data.entity.awards.Award;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class AwardsResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }


    public class Data {
        private Award[] awards;

        public Award[] getAwards() {
            return awards;
        }
    }
}
