/*
 * Reports which user was deleted, as an id held under data.
 */
package com.renlemex.renlemex.data.network.json.user;

import com.google.gson.annotations.SerializedName;

import com.renlemex.renlemex.data.network.json.BaseResponse;

public class UserDeletionResponse extends BaseResponse
{
    public class UserDeletionData
    {
        /**
         * The JSON key is userID, not userId; if that key is absent the int stays at 0.
         */
        @SerializedName("userID")
        private int userId;

        public int getUserId() {
            return userId;
        }
    }

    private UserDeletionData data;

    public UserDeletionData getData() {
        return data;
    }
}
