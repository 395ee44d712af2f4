/*
 * Returns the set of selectable emotions as data.emotions inside the common success/error
 * envelope.
 */
package com.renlemex.renlemex.data.network.json.emotion;

import com.renlemex.renlemex.data.entity.emotion.Emotion;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class EmotionsResponse extends BaseResponse {

    private EmotionData data;

    public EmotionData getData() {
        return data;
    }

    public static class EmotionData {

        private Emotion[] emotions;

        public Emotion[] getEmotions() {
            return emotions;
        }
    }

}
