/*
 * Holds one feed item that Realm can store and Gson can fill from JSON, covering text, media URLs
 * and sizes, dates, a sponsored value, optional service ids and a list of HabitLog entries. Every
 * public getter delegates to its realmGet$ accessor, so a Realm proxy subclass that overrides the
 * accessors can serve persisted values, while a plain instance returns its fields. The only public
 * mutator is setFavourited, which writes through realmSet$favourited for the same reason. All
 * other fields change only through deserialization or the realmSet$ methods.
 */
package com.renlemex.renlemex.data.entity.feed;

import com.google.gson.annotations.SerializedName;

import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_renlemex_uniwellbeing_data_entity_feed_FeedPostRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;
import java.util.List;

public class FeedPost extends RealmObject implements com_renlemex_uniwellbeing_data_entity_feed_FeedPostRealmProxyInterface {

    /**
     * None of the three TYPE_ constants is read inside this class; they are string values that can
     * be compared with getItemType.
     */
    public static final String TYPE_POST = "post";

    public static final String TYPE_WELLBEING_TODAY = "wellbeingToday";

    public static final String TYPE_WELLBEING_WEEK = "wellbeingWeek";

    private int id;

    /**
     * itemType is an unchecked String; nothing here limits it to the TYPE_ values, and it stays
     * null when the JSON has no "itemType" key.
     */
    private String itemType;

    private String title;

    @SerializedName("iconImageURL")
    private String iconImageUrl;

    /**
     * description is filled from the key "desc", and the three URL fields from "iconImageURL",
     * "imageURL" and "videoURL".
     */
    @SerializedName("desc")
    private String description;

    @SerializedName("imageURL")
    private String imageUrl;

    @SerializedName("videoURL")
    private String videoUrl;

    private boolean favourited;

    /**
     * endDate and createdAt are Date objects that stay null until set; the getters return the
     * stored reference, not a copy.
     */
    private Date endDate;

    /**
     * sponsored is an int; this class gives its values no meaning and returns them as stored.
     */
    private int sponsored;

    /**
     * timestamp is a double kept separately from createdAt, and nothing here keeps the two in
     * step.
     */
    private double timestamp;

    private Date createdAt;

    /**
     * imageHeight and imageWidth default to 0 when the keys are absent, and nothing here checks
     * that they are positive.
     */
    private int imageHeight;

    private int imageWidth;

    /**
     * serviceId is boxed so that a missing "serviceID" reads as null; unboxing a null
     * getServiceId() into an int throws NullPointerException.
     */
    @SerializedName("serviceID")
    private Integer serviceId;

    /**
     * logs starts null and is set only through realmSet$logs. The accessor uses the raw RealmList type,
     * so element types are not checked at compile time.
     */
    private RealmList<HabitLog> logs;

    private String actionTitle;

    /**
     * Boxed for the same reason as serviceId, so getImageServiceId can return null.
     */
    @SerializedName("imageServiceID")
    private Integer imageServiceId;

    /**
     * FeedPost does not implement RealmObjectProxy itself. This branch runs only for a subclass instance that
     * does, and it runs before that subclass's constructor body.
     */
    public FeedPost() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getActionTitle() {
        return realmGet$actionTitle();
    }

    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    public String getDescription() {
        return realmGet$description();
    }

    public Date getEndDate() {
        return realmGet$endDate();
    }

    public String getIconImageUrl() {
        return realmGet$iconImageUrl();
    }

    public int getId() {
        return realmGet$id();
    }

    public int getImageHeight() {
        return realmGet$imageHeight();
    }

    public Integer getImageServiceId() {
        return realmGet$imageServiceId();
    }

    public String getImageUrl() {
        return realmGet$imageUrl();
    }

    public int getImageWidth() {
        return realmGet$imageWidth();
    }

    public String getItemType() {
        return realmGet$itemType();
    }

    /**
     * The raw RealmList from realmGet$logs is returned as List<HabitLog> without a check. A wrong element
     * type fails only when an element is read, and the result may be null.
     */
    public List<HabitLog> getLogs() {
        return realmGet$logs();
    }

    public Integer getServiceId() {
        return realmGet$serviceId();
    }

    public int getSponsored() {
        return realmGet$sponsored();
    }

    public double getTimestamp() {
        return realmGet$timestamp();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getVideoUrl() {
        return realmGet$videoUrl();
    }

    public boolean isFavourited() {
        return realmGet$favourited();
    }

    public void setFavourited(boolean favourited) {
        // Routing through realmSet$favourited lets a proxy override handle the write; on a plain
        // instance it only changes the field.
        this.realmSet$favourited(favourited);
    }

    @Override
    public String realmGet$actionTitle() {
        return actionTitle;
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public Date realmGet$endDate() {
        return endDate;
    }

    @Override
    public boolean realmGet$favourited() {
        return favourited;
    }

    @Override
    public String realmGet$iconImageUrl() {
        return iconImageUrl;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$imageHeight() {
        return imageHeight;
    }

    @Override
    public Integer realmGet$imageServiceId() {
        return imageServiceId;
    }

    @Override
    public String realmGet$imageUrl() {
        return imageUrl;
    }

    @Override
    public int realmGet$imageWidth() {
        return imageWidth;
    }

    @Override
    public String realmGet$itemType() {
        return itemType;
    }

    @Override
    public RealmList realmGet$logs() {
        // Returns the raw field, which is null until realmSet$logs has been called with a list.
        return logs;
    }

    @Override
    public Integer realmGet$serviceId() {
        return serviceId;
    }

    @Override
    public int realmGet$sponsored() {
        return sponsored;
    }

    @Override
    public double realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$videoUrl() {
        return videoUrl;
    }

    @Override
    public void realmSet$actionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$endDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public void realmSet$favourited(boolean favourited) {
        this.favourited = favourited;
    }

    @Override
    public void realmSet$iconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$imageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    @Override
    public void realmSet$imageServiceId(Integer imageServiceId) {
        this.imageServiceId = imageServiceId;
    }

    @Override
    public void realmSet$imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void realmSet$imageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    @Override
    public void realmSet$itemType(String itemType) {
        this.itemType = itemType;
    }

    @Override
    public void realmSet$logs(RealmList logs) {
        // Stores the list reference as given, so a caller that later changes that RealmList
        // changes what getLogs returns; null is accepted.
        this.logs = logs;
    }

    @Override
    public void realmSet$serviceId(Integer serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public void realmSet$sponsored(int sponsored) {
        this.sponsored = sponsored;
    }

    @Override
    public void realmSet$timestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$videoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
