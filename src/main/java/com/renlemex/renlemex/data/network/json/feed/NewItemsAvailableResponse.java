/*
 * Answers whether new feed items exist, as a single boolean under data that stays false if
 * omitted.
 */
package com.renlemex.renlemex.data.network.json.feed;

import com.renlemex.renlemex.data.network.json.BaseResponse;

public class NewItemsAvailableResponse extends BaseResponse {

    private NewItemsData data;

    public NewItemsData getData() {
        return data;
    }


    public static class NewItemsData {
        private boolean available;

        public boolean isAvailable() {
            return available;
        }
    }
}
