/*
 * Returns a single user emotion record as data.userEmotion, for example after one is saved or
 * fetched.
 */
package com.renlemex.renlemex.data.network.json.emotion;

import com.renlemex.renlemex.data.entity.emotion.UserEmotion;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class UserEmotionResponse extends BaseResponse {

    private UserEmotionData data;

    public UserEmotionData getData() {
        return data;
    }

    public static class UserEmotionData {

        private UserEmotion userEmotion;

        public UserEmotion getUserEmotion() {
            return userEmotion;
        }
    }

}
