/*
 * Realm entity for a habit, filled from JSON by Gson and read back through getters, plus two
 * static helpers that resolve a category id to a colour or a name. The @SerializedName annotations
 * map JSON keys onto differently named fields, for example "desc" into description and
 * "secondaryUnitRatio" into ratio. Public getters forward to realmGet$ accessors and the few
 * public setters forward to realmSet$, so a Realm proxy's overrides are used when present.
 * getHabitCategoryColour queries WellbeingCategory in the default Realm and reads the user's
 * high-contrast preference, while getHabitCategoryName searches an array the caller supplies.
 */
package com.renlemex.renlemex.data.entity.wellbeing.habit;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.annotations.SerializedName;

import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.utils.ColourUtils;

import io.realm.RealmQuery;
import io.realm.RealmObject;
import io.realm.com_renlemex_uniwellbeing_data_entity_wellbeing_habit_HabitRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;
import io.realm.Realm;

public class Habit extends RealmObject implements com_renlemex_uniwellbeing_data_entity_wellbeing_habit_HabitRealmProxyInterface {

    /**
     * Five distinct category codes, 1 to 5; nothing in this class checks categoryId against them.
     */
    public static final int CATEGORY_BE_ACTIVE = 2;
    public static final int CATEGORY_CONNECT = 1;
    public static final int CATEGORY_GIVE = 5;
    public static final int CATEGORY_KEEP_LEARNING = 4;
    public static final int CATEGORY_TAKE_NOTICE = 3;


    /**
     * id has no SerializedName, so Gson reads it from a JSON key of the same name, as it does for
     * name, actionTitle and the other unannotated fields.
     */
    private int id;

    @SerializedName("userID")
    private int userId;

    @SerializedName("categoryID")
    private int categoryId;

    @SerializedName("secondaryUnitID")
    private int secondaryUnitId;

    /**
     * Filled from the secondaryUnitRatio key; the only double among the numeric fields.
     */
    @SerializedName("secondaryUnitRatio")
    private double ratio;

    @SerializedName("unitID")
    private int unitId;

    private int maxUnitValue;

    private int miniHabitTarget;

    /**
     * A boxed Boolean, so it stays null when the JSON omits it rather than defaulting to false.
     */
    private Boolean visible;

    private String name;

    @SerializedName("desc")
    private String description;

    private String actionTitle;

    private String groupTitle;

    @SerializedName("imageURL")
    private String imageUrl;

    /**
     * Timestamps are kept as raw strings, not as Date like in WellbeingCategory, so nothing here
     * parses them.
     */
    private String createdAt;

    private String updatedAt;

    private String unitName;

    private String unitNamePlural;

    private String unitDisplayName;

    private String unitDisplayNamePlural;

    private String secondaryUnitName;

    private String secondaryUnitNamePlural;

    /**
     * groupId and serviceId are boxed Integers and stay null when the JSON lacks groupID or
     * serviceID, so callers must check them before unboxing.
     */
    @SerializedName("groupID")
    private Integer groupId;

    @SerializedName("serviceID")
    private Integer serviceId;

    /**
     * Realm needs this no-argument constructor; context injection runs only when the instance is a
     * RealmObjectProxy subclass.
     */
    public Habit() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Sets only the five given fields through the realmSet$ accessors; every other field keeps its
     * Java default, zero for primitives and null for objects.
     */
    public Habit(int id, String name, String imageUrl, int categoryId, int userId) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }

        realmSet$id(id);

        realmSet$name(name);

        realmSet$imageUrl(imageUrl);

        realmSet$categoryId(categoryId);

        realmSet$userId(userId);
    }

    /**
     * Starts from a fallback colour parsed from a fixed hex string, which is returned unchanged
     * when no WellbeingCategory has this id. Otherwise the category's colour follows the
     * _highContrastEnabled preference, which defaults to false, so a missing preference gives the
     * normal colour. The colour is a plain int read before the Realm instance is closed, so it
     * stays valid afterwards.
     */
    public static int getHabitCategoryColour(Context context, int categoryId) {

        int colour = ColourUtils.getColourFromHex("#f56c96");

        Realm realm = Realm.getDefaultInstance();

        RealmQuery<WellbeingCategory> query = realm.where(WellbeingCategory.class);

        query.equalTo("id", Integer.valueOf(categoryId));

        WellbeingCategory cateogry = query.findFirst();

        if (cateogry != null) {

            colour = cateogry.getColor(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("_highContrastEnabled", false));
        }

        realm.close();

        return colour;
    }

    /**
     * Scans in array order and returns the name of the first category whose id matches. An empty
     * array or no match gives null, and a null array or a null element throws NullPointerException
     * in the loop.
     */
    public static String getHabitCategoryName(int categoryId, WellbeingCategory[] categories) {

        for (WellbeingCategory category : categories) {

            if (category.getId() == categoryId) {

                return category.getName();
            }
        }

        return null;
    }

    public String getActionTitle() {
        return realmGet$actionTitle();
    }

    public int getCategoryId() {
        return realmGet$categoryId();
    }

    public String getCreatedAt() {
        return realmGet$createdAt();
    }

    public String getDescription() {
        return realmGet$description();
    }

    public Integer getGroupId() {
        return realmGet$groupId();
    }

    public String getGroupTitle() {
        return realmGet$groupTitle();
    }

    public int getId() {
        return realmGet$id();
    }

    public String getImageUrl() {
        return realmGet$imageUrl();
    }

    public int getMaxUnitValue() {
        return realmGet$maxUnitValue();
    }

    public int getMiniHabitTarget() {
        return realmGet$miniHabitTarget();
    }

    public String getName() {
        return realmGet$name();
    }

    public double getRatio() {
        return realmGet$ratio();
    }

    public int getSecondaryUnitId() {
        return realmGet$secondaryUnitId();
    }

    public String getSecondaryUnitName() {
        return realmGet$secondaryUnitName();
    }

    public String getSecondaryUnitNamePlural() {
        return realmGet$secondaryUnitNamePlural();
    }

    public Integer getServiceId() {
        return realmGet$serviceId();
    }

    public String getUnitDisplayName() {
        return realmGet$unitDisplayName();
    }

    public String getUnitDisplayNamePlural() {
        return realmGet$unitDisplayNamePlural();
    }

    public int getUnitId() {
        return realmGet$unitId();
    }

    public String getUnitName() {
        return realmGet$unitName();
    }

    public String getUnitNamePlural() {
        return realmGet$unitNamePlural();
    }

    public String getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public int getUserId() {
        return realmGet$userId();
    }

    /**
     * Returns the boxed value, which may be null.
     */
    public Boolean getVisible() {
        return realmGet$visible();
    }


    /**
     * The realmGet$ and realmSet$ methods implement the proxy interface by reading and writing the
     * fields directly. Gson fills the fields by reflection, so it does not pass through these
     * methods.
     */
    @Override
    public String realmGet$actionTitle() {
        return actionTitle;
    }

    @Override
    public int realmGet$categoryId() {
        return categoryId;
    }

    @Override
    public String realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public Integer realmGet$groupId() {
        return groupId;
    }

    @Override
    public String realmGet$groupTitle() {
        return groupTitle;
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
    public int realmGet$maxUnitValue() {
        return maxUnitValue;
    }

    @Override
    public int realmGet$miniHabitTarget() {
        return miniHabitTarget;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public double realmGet$ratio() {
        return ratio;
    }

    @Override
    public int realmGet$secondaryUnitId() {
        return secondaryUnitId;
    }

    @Override
    public String realmGet$secondaryUnitName() {
        return secondaryUnitName;
    }

    @Override
    public String realmGet$secondaryUnitNamePlural() {
        return secondaryUnitNamePlural;
    }

    @Override
    public Integer realmGet$serviceId() {
        return serviceId;
    }

    @Override
    public String realmGet$unitDisplayName() {
        return unitDisplayName;
    }

    @Override
    public String realmGet$unitDisplayNamePlural() {
        return unitDisplayNamePlural;
    }

    @Override
    public int realmGet$unitId() {
        return unitId;
    }

    @Override
    public String realmGet$unitName() {
        return unitName;
    }

    @Override
    public String realmGet$unitNamePlural() {
        return unitNamePlural;
    }

    @Override
    public String realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public int realmGet$userId() {
        return userId;
    }

    @Override
    public Boolean realmGet$visible() {
        return visible;
    }

    @Override
    public void realmSet$actionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    @Override
    public void realmSet$categoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void realmSet$createdAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$groupId(Integer groupId) {
        this.groupId = groupId;
    }

    @Override
    public void realmSet$groupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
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
    public void realmSet$maxUnitValue(int maxUnitValue) {
        this.maxUnitValue = maxUnitValue;
    }

    @Override
    public void realmSet$miniHabitTarget(int miniHabitTarget) {
        this.miniHabitTarget = miniHabitTarget;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$ratio(double ratio) {
        this.ratio = ratio;
    }

    @Override
    public void realmSet$secondaryUnitId(int secondaryUnitId) {
        this.secondaryUnitId = secondaryUnitId;
    }

    @Override
    public void realmSet$secondaryUnitName(String secondaryUnitName) {
        this.secondaryUnitName = secondaryUnitName;
    }

    @Override
    public void realmSet$secondaryUnitNamePlural(String secondaryUnitNamePlural) {
        this.secondaryUnitNamePlural = secondaryUnitNamePlural;
    }

    @Override
    public void realmSet$serviceId(Integer serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public void realmSet$unitDisplayName(String unitDisplayName) {
        this.unitDisplayName = unitDisplayName;
    }

    @Override
    public void realmSet$unitDisplayNamePlural(String unitDisplayNamePlural) {
        this.unitDisplayNamePlural = unitDisplayNamePlural;
    }

    @Override
    public void realmSet$unitId(int unitId) {
        this.unitId = unitId;
    }

    @Override
    public void realmSet$unitName(String unitName) {
        this.unitName = unitName;
    }

    @Override
    public void realmSet$unitNamePlural(String unitNamePlural) {
        this.unitNamePlural = unitNamePlural;
    }

    @Override
    public void realmSet$updatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void realmSet$userId(int userId) {
        this.userId = userId;
    }

    @Override
    public void realmSet$visible(Boolean visible) {
        this.visible = visible;
    }

    /**
     * Only categoryId, id, imageUrl, name, userId and visible have public setters; every other
     * field is filled by Gson or through the realmSet$ accessors.
     */
    public void setCategoryId(int categoryId) {
        realmSet$categoryId(categoryId);
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public void setImageUrl(String imageUrl) {
        realmSet$imageUrl(imageUrl);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setUserId(int userId) {
        realmSet$userId(userId);
    }

    public void setVisible(Boolean visible) {
        realmSet$visible(visible);
    }
}
