/*
 * Returns one feed post under data.post in the common envelope.
 */
package com.renlemex.renlemex.data.network.json.feed;

import com.renlemex.renlemex.data.entity.feed.FeedPost;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class FeedPostResponse extends BaseResponse {

    private FeedPostData data;

    public FeedPostData getData() {
        return data;
    }

    public static class FeedPostData {
        private FeedPost post;

        /**
         * Despite its name, this returns the single post field, not an array.
         */
        public FeedPost getItems() {
            return post;
        }
    }
}
