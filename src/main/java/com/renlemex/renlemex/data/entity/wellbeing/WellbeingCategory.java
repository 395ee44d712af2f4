/*
 * Stores wellbeing categories in Realm, each with a name, normal, dark and accessibility colour
 * strings, an order and timestamps, and offers static lookups over the default Realm instance.
 * Getters go through the realmGet$ accessors, so a Realm proxy subclass can serve stored values
 * while a plain instance reads its own fields. getColor and getDarkColor pick the high-contrast
 * variant when asked, and getColor also turns the hex string into a colour int through
 * ColourUtils. Apart from the realmSet$ accessors, only the three-argument constructor sets
 * values, and it sets only id, name and color.
 */
package com.renlemex.renlemex.data.entity.wellbeing;

import com.renlemex.renlemex.utils.ColourUtils;

import io.realm.RealmQuery;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.Realm;
import io.realm.com_renlemex_uniwellbeing_data_entity_wellbeing_WellbeingCategoryRealmProxyInterface;

import java.util.Date;

public class WellbeingCategory extends RealmObject implements com_renlemex_uniwellbeing_data_entity_wellbeing_WellbeingCategoryRealmProxyInterface {

    private int id;

    private String name;

    private String color;

    private String darkColor;

    private String accessibilityColor;

    private String accessibilityDarkColor;

    private int order;

    private Date createdAt;

    private Date updatedAt;

    /**
     * Realm needs this no-argument constructor to build instances; the context injection runs only
     * when this object is a RealmObjectProxy subclass.
     */
    public WellbeingCategory() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Sets values through the realmSet$ accessors rather than the fields, so a proxy instance
     * stores them through its overrides; darkColor, both accessibility colours, order and the
     * timestamps keep their Java defaults.
     */
    public WellbeingCategory(int id, String name, String color) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(id);
        realmSet$name(name);
        realmSet$color(color);

    }

    /**
     * Counts every stored category; the size is read into a plain int before the instance is
     * closed, so the returned value outlives it.
     */
    public static int getNumberOfCategories() {
        Realm realm = Realm.getDefaultInstance();

        int count = realm.where(WellbeingCategory.class).findAll().size();
        realm.close();
        return count;
    }

    /**
     * Returns every stored category in no set order; the results belong to the default Realm
     * instance obtained here and can only be read while that instance is open.
     */
    public static RealmResults<WellbeingCategory> getWellbeingCategories() {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<WellbeingCategory> categories = realm.where(WellbeingCategory.class)
                .findAll();

        return categories;
    }

    /**
     * Matches on the id field and returns the first hit, or null when no category has that id;
     * like getWellbeingCategories, the result depends on the Realm instance obtained here.
     */
    public static WellbeingCategory getWellbeingCateogry(int id) {
        Realm realm = Realm.getDefaultInstance();

        RealmQuery<WellbeingCategory> query = realm.where(WellbeingCategory.class);

        query.equalTo("id", Integer.valueOf(id));

        WellbeingCategory category = query.findFirst();

        return category;
    }

    public String getAccessibilityColor() {
        return realmGet$accessibilityColor();
    }

    public String getAccessibilityDarkColor() {
        return realmGet$accessibilityDarkColor();
    }

    /**
     * Chooses accessibilityColor when high contrast is on, else color, and converts that hex
     * string to a colour int, so both colour fields must hold strings ColourUtils can parse.
     */
    public int getColor(boolean isHighContrast) {
        return ColourUtils.getColourFromHex(isHighContrast ? realmGet$accessibilityColor() : realmGet$color());
    }

    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    /**
     * Unlike getColor, returns the chosen hex string itself without converting it.
     */
    public String getDarkColor(boolean isHighContrast) {
        return isHighContrast ? realmGet$accessibilityDarkColor() : realmGet$darkColor();
    }

    public int getId() {
        return realmGet$id();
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

    /**
     * The realmGet$ and realmSet$ methods below implement the proxy interface by reading and
     * writing the plain fields directly, with no checks or conversion.
     */
    @Override
    public String realmGet$accessibilityColor() {
        return accessibilityColor;
    }

    @Override
    public String realmGet$accessibilityDarkColor() {
        return accessibilityDarkColor;
    }

    @Override
    public String realmGet$color() {
        return color;
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public String realmGet$darkColor() {
        return darkColor;
    }

    @Override
    public int realmGet$id() {
        return id;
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
    public void realmSet$accessibilityColor(String accessibilityColor) {
        this.accessibilityColor = accessibilityColor;
    }

    @Override
    public void realmSet$accessibilityDarkColor(String accessibilityDarkColor) {
        this.accessibilityDarkColor = accessibilityDarkColor;
    }

    @Override
    public void realmSet$color(String color) {
        this.color = color;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$darkColor(String darkColor) {
        this.darkColor = darkColor;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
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
