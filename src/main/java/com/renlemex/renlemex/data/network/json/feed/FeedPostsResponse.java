/*
 * Returns one page of feed posts together with a flag telling whether more pages exist.
 */
package com.renlemex.renlemex.data.network.json.feed;

import com.renlemex.renlemex.data.entity.feed.FeedPost;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class FeedPostsResponse extends BaseResponse {

    private FeedPostsData data;

    public FeedPostsData getData() {
        return data;
    }


    public static class FeedPostsData {
        private FeedPost[] items;
        /**
         * The initializer makes this true unless something overwrites it, so a reply without the
         * flag reads as having more pages.
         */
        private boolean haveMore = true;

        public FeedPost[] getItems() {
            return items;
        }

        public boolean haveMore() {
            return haveMore;
        }
    }

}
