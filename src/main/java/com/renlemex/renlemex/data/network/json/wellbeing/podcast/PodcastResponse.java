/*
 * Wraps the podcast returned by a get podcast request inside a nested data object, on top of the
 * shared base response fields.
 */
package com.renlemex.renlemex.data.network.json.wellbeing.podcast;

import com.renlemex.renlemex.data.entity.audio.Podcast;
import com.renlemex.renlemex.data.network.json.BaseResponse;

/**
 * Response object for get podcast requests.
 */

public class PodcastResponse extends BaseResponse {

    public class PodcastData {
        private Podcast podcast;

        public Podcast getPodcast() {
            return podcast;
        }
    }

    /**
     * Stays null if nothing fills it, so check it before calling getPodcast.
     */
    private PodcastData data;

    public PodcastData getData() {
        return data;
    }
}
