/*
 * Holds the same eight fields as EmotionLog: an emotion id, a user id, a note, a name, an image
 * URL and two dates, again as a Realm-storable object filled by Gson. Each public getter delegates
 * to its realmGet$ accessor, which returns the field here but can be overridden by a Realm proxy
 * subclass to serve stored data. With no public setters, fields are written only by
 * deserialization or by the realmSet$ methods.
 */
package com.renlemex.renlemex.data.entity.emotion;

import com.google.gson.annotations.SerializedName;

import io.realm.com_renlemex_uniwellbeing_data_entity_emotion_UserEmotionRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class UserEmotion extends RealmObject implements com_renlemex_uniwellbeing_data_entity_emotion_UserEmotionRealmProxyInterface {

    private int id;

    /**
     * The JSON keys "emotionID" and "userID" feed these fields; as primitives they read 0 when the
     * key is missing.
     */
    @SerializedName("emotionID")
    private int emotionId;

    @SerializedName("userID")
    private int userId;

    private String note;

    private String name;

    /**
     * Read from "imageURL"; Gson would not match a key named imageUrl here.
     */
    @SerializedName("imageURL")
    private String imageUrl;

    private Date createdAt;

    private Date updatedAt;

    /**
     * UserEmotion does not implement RealmObjectProxy itself. This branch runs only for a subclass instance that
     * does, and it runs before that subclass's constructor body.
     */
    public UserEmotion() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    public int getEmotionId() {
        // Returns realmGet$emotionId rather than the field, so a proxy override wins over the
        // plain value.
        return realmGet$emotionId();
    }

    public int getId() {
        return realmGet$id();
    }

    public String getImageUrl() {
        return realmGet$imageUrl();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getNote() {
        return realmGet$note();
    }

    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public int getUserId() {
        return realmGet$userId();
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public int realmGet$emotionId() {
        return emotionId;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$imageUrl() {
        return imageUrl;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$note() {
        return note;
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public int realmGet$userId() {
        return userId;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$emotionId(int emotionId) {
        this.emotionId = emotionId;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$note(String note) {
        this.note = note;
    }

    @Override
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void realmSet$userId(int userId) {
        // Each realmSet$ method is a bare assignment with no validation, so negative or zero ids
        // are stored as given.
        this.userId = userId;
    }
}
