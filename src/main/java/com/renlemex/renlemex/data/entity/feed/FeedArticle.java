/*
 * Carries one article's data as Gson reads it from JSON; with no setters or constructor, values
 * arrive only by deserialization and are read back through getters.
 */
package com.renlemex.renlemex.data.entity.feed;

import com.google.gson.annotations.SerializedName;

/**
 * POJO defining Article meta-data
 */
public class FeedArticle {
    private int id;
    /**
     * createdAt is a raw long, not a Date, and this class does no conversion.
     */
    private long createdAt;
    private String icon;
    private String image;
    private String video;
    private String title;
    /**
     * Filled from the JSON key "desc".
     */
    @SerializedName("desc")
    private String description;
    private int likesCount;
    private boolean linked;
    private boolean favourited;

    public long getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public String getTitle() {
        return title;
    }

    public String getVideo() {
        return video;
    }

    public boolean isFavourited() {
        return favourited;
    }

    public boolean isLinked() {
        return linked;
    }
}
