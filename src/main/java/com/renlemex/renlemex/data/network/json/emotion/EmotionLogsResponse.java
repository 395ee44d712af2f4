/*
 * Returns a user's emotion log history for one month, with that month and year echoed alongside
 * the entries under data.
 */
package com.renlemex.renlemex.data.network.json.emotion;

import com.renlemex.renlemex.data.entity.emotion.EmotionLog;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class EmotionLogsResponse extends BaseResponse {

    private EmotionLogData data;

    public EmotionLogData getData() {
        return data;
    }

    public static class EmotionLogData {

        private EmotionLog[] history;
        /**
         * month and year are plain ints with no range check here, and both stay 0 when the reply
         * omits them.
         */
        private int month;
        private int year;

        public EmotionLog[] getHistory() {
            return history;
        }

        public int getMonth() {
            return month;
        }

        public int getYear() {
            return year;
        }
    }

}
