package com.renlemex.renlemex.data.entity.feed;

import c.c.b.x.c_2;

/**
 * POJO defining comment meta-data
 */
public class FeedComment {
    private int id;
    /**
     * createdAt is a long, not a Date.
     */
    private long createdAt;

    /**
     * parentId and userGroupId are primitive ints. A missing value reads as 0, never null.
     */
    @c_2("userID")
    private int userId;
    private String text;
    @c_2("userName")
    private String username;
    private String userProfileImg;

    @c_2("parentID")
    private int parentId;

    @c_2("userGroupID")
    private int userGroupId;

    public long getCreatedAt() {
        return createdAt;
    }

    public int getParentId() {
        return parentId;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getUserGroupId() {
        return userGroupId;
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
