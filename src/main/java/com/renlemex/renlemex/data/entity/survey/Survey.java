package com.renlemex.renlemex.data.entity.survey;

import com.google.gson.annotations.SerializedName;

import com.renlemex.renlemex.data.entity.dynamic.DynamicMetadata;

/**
 * Gson model of a survey. Only id, imageId, imageUrl, subtitle and title have setters; the
 * timestamps and data are set only during deserialization.
 */
public class Survey {

    /**
     * These are plain ints for comparing with a survey id. They are not final, so any code can
     * reassign them.
     */
    public static int SURVEY_BELLY_BREATHING = 7;
    public static int SURVEY_FOUR_SEVEN_EIGHT_BREATHING = 8;

    private int id;

    /**
     * The JSON key is "imageID". Renaming the field keeps the mapping only while this annotation
     * stays.
     */
    @SerializedName("imageID")
    private int imageId;

    private String title;

    private String subtitle;

    /**
     * The JSON key is "imageURL", so the field name alone would not match it.
     */
    @SerializedName("imageURL")
    private String imageUrl;

    /**
     * Timestamps are kept as the raw strings received and are not parsed here. A missing key
     * leaves them null.
     */
    private String updatedAt;
    private String createdAt;
    private DynamicMetadata.DynamicData data;

    /**
     * Gets id.
     *
     * @return Value of id.
     */
    public int getId() {
        return id;
    }

    /**
     * Gets imageId.
     *
     * @return Value of imageId.
     */
    public int getImageId() {
        return imageId;
    }

    /**
     * Gets imageUrl.
     *
     * @return Value of imageUrl.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Gets subtitle.
     *
     * @return Value of subtitle.
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Gets title.
     *
     * @return Value of title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the value of id.
     *
     * @param id the id value
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Sets the value of imageId.
     *
     * @param imageId the imageId value
     */
    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    /**
     * Sets the value of imageUrl.
     *
     * @param imageUrl the imageUrl value
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Sets the value of subtitle.
     *
     * @param subtitle the subtitle value
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Sets the value of title.
     *
     * @param title the title value
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gets updatedAt.
     *
     * @return Value of updatedAt.
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Gets createdAt.
     *
     * @return Value of createdAt.
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Gets data.
     *
     * @return Value of data.
     */
    public DynamicMetadata.DynamicData getData() {
        return data;
    }

}
