/*
 * Carries one comment as Gson reads it from JSON, with four keys renamed by @SerializedName, and
 * exposes the values through getters only.
 */
package com.renlemex.renlemex.data.entity.feed;

import com.google.gson.annotations.SerializedName;

/**
 * POJO defining comment meta-data
 */
public class FeedComment {
    private int id;
    /**
     * A long, with no unit conversion here.
     */
    private long createdAt;

    @SerializedName("userID")
    private int userId;
    private String text;
    @SerializedName("userName")
    private String username;
    private String userProfileImg;

    /**
     * parentId is an int, so a comment whose JSON omits "parentID" reads 0 from getParentId.
     */
    @SerializedName("parentID")
    private int parentId;

    @SerializedName("userGroupID")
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
