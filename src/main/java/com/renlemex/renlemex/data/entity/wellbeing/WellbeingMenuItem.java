/*
 * Realm entity for a menu item that belongs to a titled, ordered section and carries a title,
 * subtitle, image URL, background image id, podcast id, its own order and timestamps. Every public
 * getter and setter forwards to a realmGet$ or realmSet$ accessor instead of touching a field.
 * When the object is a Realm proxy, its overrides of those accessors handle reads and writes; on a
 * plain instance they land in the fields. Unlike WellbeingCategory, every field here has a public
 * setter. No validation is applied; sectionOrder and order are stored exactly as given.
 */
package com.renlemex.renlemex.data.entity.wellbeing;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_renlemex_uniwellbeing_data_entity_wellbeing_WellbeingMenuItemRealmProxyInterface;

import java.util.Date;

public class WellbeingMenuItem extends RealmObject implements com_renlemex_uniwellbeing_data_entity_wellbeing_WellbeingMenuItemRealmProxyInterface {

    private int id;

    private String sectionTitle;

    private int sectionOrder;

    private int podcastID;

    private String title;

    private String subtitle;

    private String imageURL;

    private int bgImageID;

    private int order;

    private Date createdAt;

    private Date updatedAt;

    /**
     * Realm needs this no-argument constructor; context injection runs only when the instance is a
     * RealmObjectProxy subclass, and every field starts at its Java default, zero or null.
     */
    public WellbeingMenuItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getBgImageID() {
        return realmGet$bgImageID();
    }

    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    public int getId() {
        return realmGet$id();
    }

    public String getImageURL() {
        return realmGet$imageURL();
    }

    public int getOrder() {
        return realmGet$order();
    }

    public int getPodcastID() {
        return realmGet$podcastID();
    }

    public int getSectionOrder() {
        return realmGet$sectionOrder();
    }

    public String getSectionTitle() {
        return realmGet$sectionTitle();
    }

    public String getSubtitle() {
        return realmGet$subtitle();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    /**
     * Each setter routes through realmSet$; on a managed object Realm accepts such writes only
     * inside a write transaction.
     */
    public void setBgImageID(int bgImageID) {
        realmSet$bgImageID(bgImageID);
    }

    public void setCreatedAt(Date createdAt) {
        realmSet$createdAt(createdAt);
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public void setImageURL(String imageURL) {
        realmSet$imageURL(imageURL);
    }

    public void setOrder(int order) {
        realmSet$order(order);
    }

    public void setPodcastID(int podcastID) {
        realmSet$podcastID(podcastID);
    }

    public void setSectionOrder(int sectionOrder) {
        realmSet$sectionOrder(sectionOrder);
    }

    public void setSectionTitle(String sectionTitle) {
        realmSet$sectionTitle(sectionTitle);
    }

    public void setSubtitle(String subtitle) {
        realmSet$subtitle(subtitle);
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public void setUpdatedAt(Date updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    /**
     * These accessors implement the proxy interface by reading and writing the plain fields with
     * no conversion or checks.
     */
    @Override
    public int realmGet$bgImageID() {
        return bgImageID;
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
    public String realmGet$imageURL() {
        return imageURL;
    }

    @Override
    public int realmGet$order() {
        return order;
    }

    @Override
    public int realmGet$podcastID() {
        return podcastID;
    }

    @Override
    public int realmGet$sectionOrder() {
        return sectionOrder;
    }

    @Override
    public String realmGet$sectionTitle() {
        return sectionTitle;
    }

    @Override
    public String realmGet$subtitle() {
        return subtitle;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public void realmSet$bgImageID(int bgImageID) {
        this.bgImageID = bgImageID;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$imageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    @Override
    public void realmSet$order(int order) {
        this.order = order;
    }

    @Override
    public void realmSet$podcastID(int podcastID) {
        this.podcastID = podcastID;
    }

    @Override
    public void realmSet$sectionOrder(int sectionOrder) {
        this.sectionOrder = sectionOrder;
    }

    @Override
    public void realmSet$sectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    @Override
    public void realmSet$subtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
