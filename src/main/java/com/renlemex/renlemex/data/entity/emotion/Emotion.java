/*
 * Holds one emotion record that Realm can store and Gson can fill from JSON, with two keys renamed
 * by @SerializedName. Every public getter reads through the matching realmGet$ accessor instead of
 * the field. A Realm proxy subclass that overrides the accessors can then serve stored data, while
 * a plain instance just returns its own field. The class has no public setters, so outside
 * deserialization values change only through the realmSet$ methods, which assign the field
 * directly.
 */
package com.renlemex.renlemex.data.entity.emotion;

import com.google.gson.annotations.SerializedName;

import io.realm.com_renlemex_uniwellbeing_data_entity_emotion_EmotionRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class Emotion extends RealmObject implements com_renlemex_uniwellbeing_data_entity_emotion_EmotionRealmProxyInterface {

    private int id;

    private String name;

    private int order;

    private String info;

    /**
     * Gson fills imageId from the JSON key "imageID" and imageUrl from "imageURL"; a key spelled
     * like the field name would not match.
     */
    @SerializedName("imageID")
    private int imageId;

    @SerializedName("imageURL")
    private String imageUrl;

    /**
     * Both dates start null and stay null until set, and the getters return them unchanged.
     */
    private Date createdAt;

    private Date updatedAt;

    /**
     * Emotion does not implement RealmObjectProxy itself. This branch runs only for a subclass instance that
     * does, and it runs before that subclass's constructor body.
     */
    public Emotion() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Date getCreatedAt() {
        // Calling realmGet$createdAt instead of reading createdAt lets a proxy override supply the
        // value; the same holds for all eight getters.
        return realmGet$createdAt();
    }

    public int getId() {
        return realmGet$id();
    }

    public int getImageId() {
        return realmGet$imageId();
    }

    public String getImageUrl() {
        return realmGet$imageUrl();
    }

    public String getInfo() {
        return realmGet$info();
    }

    public String getName() {
        return realmGet$name();
    }

    public int getOrder() {
        return realmGet$order();
    }

    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$imageId() {
        return imageId;
    }

    @Override
    public String realmGet$imageUrl() {
        return imageUrl;
    }

    @Override
    public String realmGet$info() {
        return info;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$order() {
        return order;
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        // The setter keeps the caller's Date reference, so later changes to that Date object show
        // through getCreatedAt.
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$imageId(int imageId) {
        this.imageId = imageId;
    }

    @Override
    public void realmSet$imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void realmSet$info(String info) {
        this.info = info;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$order(int order) {
        this.order = order;
    }

    @Override
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
