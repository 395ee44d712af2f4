/*
 * Returns a list of challenges as the array data.challenges inside the common success/error
 * envelope.
 */
package com.renlemex.renlemex.data.network.json.challenges;

import com.renlemex.renlemex.data.entity.Challenges.Challenge;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class ChallengesResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }


    public class Data {
        private Challenge[] challenges;

        public Challenge[] getChallenges() {
            return challenges;
        }
    }

}
