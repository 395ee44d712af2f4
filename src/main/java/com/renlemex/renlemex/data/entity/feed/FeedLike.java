/*
 * Carries one like as Gson reads it from JSON: the liking user's id, name and profile image, plus
 * the like's own id and a creation time kept as a raw long.
 */
package com.renlemex.renlemex.data.entity.feed;

import com.google.gson.annotations.SerializedName;

/**
 * POJO defining likes meta-data
 */
public class FeedLike {
    private long createdAt;
    private int id;
    @SerializedName("userID")
    private int userId;
    @SerializedName("userName")
    private String username;
    private String userProfileImg;

    public long getCreatedAt() {
        return createdAt;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserProfileImg() {
        return userProfileImg;
    }

    public String getUsername() {
        return username;
    }
}
