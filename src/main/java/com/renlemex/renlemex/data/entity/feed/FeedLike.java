package com.renlemex.renlemex.data.entity.feed;

import c.c.b.x.c_2;

/**
 * POJO defining likes meta-data
 */
public class FeedLike {
    /**
     * No setters exist, so a fresh instance returns 0 or null from every getter.
     */
    private long createdAt;
    private int id;
    @c_2("userID")
    private int userId;
    @c_2("userName")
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
