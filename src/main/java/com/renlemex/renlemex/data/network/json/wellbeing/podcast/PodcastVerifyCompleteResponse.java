/*
 * Holds the completion check for one podcast: its id and an integer completion value, nested under
 * data.
 */
package com.renlemex.renlemex.data.network.json.wellbeing.podcast;

import com.renlemex.renlemex.data.network.json.BaseResponse;

/**
 * Response for check if the podcast has been completed
 */

public class PodcastVerifyCompleteResponse extends BaseResponse {

    public static class VerifyData {
        private int podcastID;
        /**
         * Kept as an int rather than a boolean, so callers interpret the number themselves.
         */
        private int completed;

        public int getCompleted() {
            return completed;
        }

        public int getPodcastID() {
            return podcastID;
        }
    }

    private VerifyData data;

    public VerifyData getData() {
        return data;
    }
}
