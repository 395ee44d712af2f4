/*
 * Returns one challenge, wrapped as data.challenge inside the common success/error envelope, for
 * callers that ask for a single item.
 */
package com.renlemex.renlemex.data.network.json.challenges;

import com.renlemex.renlemex.data.entity.Challenges.Challenge;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class ChallengeResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        private Challenge challenge;

        public Challenge getChallenge() {
            return challenge;
        }
    }
}
