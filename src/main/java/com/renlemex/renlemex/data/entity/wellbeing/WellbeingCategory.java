package com.renlemex.renlemex.data.entity.wellbeing;

import com.renlemex.renlemex.utils.ColourUtils;

import io.realm.RealmQuery;
import io.realm.e0;
import io.realm.h0;
import io.realm.internal.o;
import io.realm.v;
import io.realm.v1;

import java.util.Date;

/**
 * Stored wellbeing category holding two colour pairs: a normal one and an accessibility one for
 * high contrast. The public getters read through the realmGet$ methods rather than the fields, so
 * a subclass that overrides those methods supplies the values.
 */
public class WellbeingCategory extends e0 implements v1 {

    private int id;

    private String name;

    private String color;

    private String darkColor;

    private String accessibilityColor;

    private String accessibilityDarkColor;

    private int order;

    private Date createdAt;

    private Date updatedAt;

    public WellbeingCategory() {
        if (this instanceof o) {
            ((o) this).k();
        }
    }

    /**
     * Sets only id, name and color. darkColor, both accessibility colours and the dates stay null,
     * and order stays 0. So getColor(true) passes a null hex, and getDarkColor returns null.
     */
    public WellbeingCategory(int id, String name, String color) {
        if (this instanceof o) {
            ((o) this).k();
        }
        realmSet$id(id);
        realmSet$name(name);
        realmSet$color(color);

    }

    /**
     * Builds the full result over every stored category just to take its size.
     */
    public static int getNumberOfCategories() {
        v realm = v.x();

        int count = realm.c(WellbeingCategory.class).b().size();
        realm.close();
        return count;
    }

    public static h0<WellbeingCategory> getWellbeingCategories() {
        v realm = v.x();

        h0<WellbeingCategory> categories = realm.c(WellbeingCategory.class)
                .b();

        return categories;
    }

    /**
     * The query names the field as the string "id", so it must stay in step with the id field if
     * that field is renamed.
     */
    public static WellbeingCategory getWellbeingCateogry(int id) {
        v realm = v.x();

        RealmQuery<WellbeingCategory> query = realm.c(WellbeingCategory.class);

        query.a("id", Integer.valueOf(id));

        WellbeingCategory category = query.d();

        return category;
    }

    public String getAccessibilityColor() {
        return realmGet$accessibilityColor();
    }

    public String getAccessibilityDarkColor() {
        return realmGet$accessibilityDarkColor();
    }

    /**
     * Picks accessibilityColor when isHighContrast is true, otherwise color, and parses the chosen
     * hex into a colour int.
     */
    public int getColor(boolean isHighContrast) {
        return ColourUtils.getColourFromHex(isHighContrast ? realmGet$accessibilityColor() : realmGet$color());
    }

    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    /**
     * Unlike getColor, this returns the raw hex string unparsed, and null if the chosen field was
     * never set.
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
