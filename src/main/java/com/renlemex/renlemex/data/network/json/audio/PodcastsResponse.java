/*
 * Wraps an array of podcasts under data in the common envelope, nested one level inside
 * PodcastData.
 */
package com.renlemex.renlemex.data.network.json.audio;

import com.renlemex.renlemex.data.entity.audio.Podcast;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class PodcastsResponse extends BaseResponse {

    private PodcastData data;

    public PodcastData getData() {
        return data;
    }

    public static class PodcastData {

        /**
         * Public, so it can be read directly as well as through the getter; it is null when the
         * reply omits it.
         */
        public Podcast[] podcasts;

        public Podcast[] getPodcasts() {
            return podcasts;
        }

    }

}
