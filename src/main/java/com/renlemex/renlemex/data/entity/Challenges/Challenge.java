/*
 * Holds one challenge record that Gson fills from JSON, Realm stores as a RealmObject, and Android
 * passes between components as a Parcelable. Every public getter and setter goes through a
 * realmGet$ or realmSet$ accessor rather than the field. The Parcel constructor and writeToParcel
 * move the same twenty-five scalar fields in one fixed order. desc is left out of the parcel and
 * travels only through Realm and Gson. getPercentageCompleted derives a capped progress value from
 * totalContribution and target. initialiseData copies desc's parsed JSON into the strings that
 * Realm stores.
 */
package com.renlemex.renlemex.data.entity.Challenges;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class Challenge extends RealmObject implements Parcelable {

    /**
     * Key string constant; nothing in this class reads it.
     */
    public static final String ARG_CHALLENGE = "_challenge";

    private int id;
    private String title;
    private int target;
    @SerializedName("unitID")
    private int unitId;
    private String startDate;
    private String endDate;
    @SerializedName("typeID")
    private int typeId;
    @SerializedName("habitID")
    private int habitId;
    @SerializedName("habitGroupID")
    private int habitGroupId;
    @SerializedName("categoryID")
    private int categoryId;
    private int completed;
    private int todayCompleted;
    private String updatedAt;
    private String createdAt;
    private String unitName;
    private String unitNamePlural;
    private String typeName;
    private int usersCount;
    /**
     * isUser, canLeave and canJoin are plain ints, not booleans, and this class passes them
     * through unchanged without giving their values any meaning.
     */
    private int isUser;
    private int totalContribution;
    private int userContribution;
    private int canLeave;
    private int canJoin;
    private int userContributionCount;
    @SerializedName("imageURL")
    private String imageUrl;
    /**
     * Not written to the Parcel, so a Challenge rebuilt through CREATOR has desc null until it is
     * set again; Realm stores it as a linked ChallengeDescription object.
     */
    private ChallengeDescription desc;

    /**
     * No-argument constructor that Realm requires for its managed instances and that Gson uses to
     * create objects before filling their fields.
     */
    public Challenge() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, because a Parcel carries no
     * field names. Reordering or adding a read on one side only would shift every later value into
     * the wrong field, or mix up int and string slots.
     */
    protected Challenge(Parcel in) {
        realmSet$id(in.readInt());
        realmSet$title(in.readString());
        realmSet$target(in.readInt());
        realmSet$unitId(in.readInt());
        realmSet$startDate(in.readString());
        realmSet$endDate(in.readString());
        realmSet$typeId(in.readInt());
        realmSet$habitId(in.readInt());
        realmSet$habitGroupId(in.readInt());
        realmSet$categoryId(in.readInt());
        realmSet$completed(in.readInt());
        realmSet$updatedAt(in.readString());
        realmSet$createdAt(in.readString());
        realmSet$unitName(in.readString());
        realmSet$unitNamePlural(in.readString());
        realmSet$typeName(in.readString());
        realmSet$usersCount(in.readInt());
        realmSet$isUser(in.readInt());
        realmSet$totalContribution(in.readInt());
        realmSet$userContribution(in.readInt());
        // Follows writeToParcel's order, not the order the fields are declared in:
        // userContributionCount comes before canLeave and canJoin here.
        realmSet$userContributionCount(in.readInt());
        realmSet$canLeave(in.readInt());
        realmSet$canJoin(in.readInt());
        realmSet$imageUrl(in.readString());
        // todayCompleted is last in both directions, after imageUrl, so any new field must be
        // added after it on both sides.
        realmSet$todayCompleted(in.readInt());
    }

    /**
     * Android's Parcelable contract looks up this public static CREATOR by name to rebuild
     * instances; it delegates to the protected Parcel constructor.
     */
    public static final Creator<Challenge> CREATOR = new Creator<Challenge>() {
        @Override
        public Challenge createFromParcel(Parcel in) {
            return new Challenge(in);
        }

        @Override
        public Challenge[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Parcelable array creation
            // fills afterwards.
            return new Challenge[size];
        }
    };

    /**
     * Public accessors route through the realmGet$/realmSet$ pair, so on a managed object they
     * reach the database rather than these plain fields.
     */
    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        this.realmSet$title(title);
    }

    public int getTarget() {
        return realmGet$target();
    }

    public void setTarget(int target) {
        this.realmSet$target(target);
    }

    public int getUnitId() {
        return realmGet$unitId();
    }

    public void setUnitId(int unitId) {
        this.realmSet$unitId(unitId);
    }

    public String getStartDate() {
        return realmGet$startDate();
    }

    public void setStartDate(String startDate) {
        this.realmSet$startDate(startDate);
    }

    public String getEndDate() {
        return realmGet$endDate();
    }

    public void setEndDate(String endDate) {
        this.realmSet$endDate(endDate);
    }

    public int getTypeId() {
        return realmGet$typeId();
    }

    public void setTypeId(int typeId) {
        this.realmSet$typeId(typeId);
    }

    public int getHabitId() {
        return realmGet$habitId();
    }

    public void setHabitId(int habitId) {
        this.realmSet$habitId(habitId);
    }

    public int getHabitGroupId() {
        return realmGet$habitGroupId();
    }

    public void setHabitGroupId(int habitGroupId) {
        this.realmSet$habitGroupId(habitGroupId);
    }

    public int getCategoryId() {
        return realmGet$categoryId();
    }

    public void setCategoryId(int categoryId) {
        this.realmSet$categoryId(categoryId);
    }

    public int getCompleted() {
        return realmGet$completed();
    }

    public void setCompleted(int completed) {
        this.realmSet$completed(completed);
    }

    public String getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public void setUpdatedAt(String updatedAt) {
        this.realmSet$updatedAt(updatedAt);
    }

    public String getCreatedAt() {
        return realmGet$createdAt();
    }

    public void setCreatedAt(String createdAt) {
        this.realmSet$createdAt(createdAt);
    }

    public String getUnitName() {
        return realmGet$unitName();
    }

    public void setUnitName(String unitName) {
        this.realmSet$unitName(unitName);
    }

    public String getUnitNamePlural() {
        return realmGet$unitNamePlural();
    }

    public void setUnitNamePlural(String unitNamePlural) {
        this.realmSet$unitNamePlural(unitNamePlural);
    }

    public String getTypeName() {
        return realmGet$typeName();
    }

    public void setTypeName(String typeName) {
        this.realmSet$typeName(typeName);
    }

    public int getUsersCount() {
        return realmGet$usersCount();
    }

    public void setUsersCount(int usersCount) {
        this.realmSet$usersCount(usersCount);
    }

    public int getIsUser() {
        return realmGet$isUser();
    }

    public void setIsUser(int isUser) {
        this.realmSet$isUser(isUser);
    }

    public int getTotalContribution() {
        return realmGet$totalContribution();
    }

    public void setTotalContribution(int totalContribution) {
        this.realmSet$totalContribution(totalContribution);
    }

    public int getUserContribution() {
        return realmGet$userContribution();
    }

    public void setUserContribution(int userContribution) {
        this.realmSet$userContribution(userContribution);
    }

    /**
     * Returns totalContribution as a percent of target, capped at 100, and computes in float so
     * that integer division does not truncate. For example, 30 of 120 gives 25.0, while 150 of 100
     * gives 150.0 and is then clamped to 100.
     */
    public float getPercentageCompleted() {
        float totalContribution = getTotalContribution();
        float target = getTarget();

        // In the case that target is equal to zero
        if (target == 0) {
            // Returning 0 here avoids float division by zero, which would give Infinity or NaN
            // instead of throwing.
            return 0;
        }

        float result = totalContribution / target * 100;
        // Only the upper bound is clamped; a negative total passes through as a negative percent.
        if (result > 100) {
            result = 100;
        }
        return result;
    }

    public String getImageUrl() {
        return realmGet$imageUrl();
    }

    public void setImageUrl(String imageUrl) {
        this.realmSet$imageUrl(imageUrl);
    }

    public int getCanLeave() {
        return this.realmGet$canLeave();
    }

    public void setCanLeave(int canLeave) {
        this.realmSet$canLeave(canLeave);
    }

    public int getCanJoin() {
        return this.realmGet$canJoin();
    }

    public void setCanJoin(int canJoin) {
        this.realmSet$canJoin(canJoin);
    }

    public int getUserContributionCount() {
        return this.realmGet$userContributionCount();
    }

    public void setUserContributionCount(int userContributionCount) {
        this.realmSet$userContributionCount(userContributionCount);
    }

    public int getTodayCompleted() {
        return this.realmGet$todayCompleted();
    }

    public void setTodayCompleted(int todayCompleted) {
        this.realmSet$todayCompleted(todayCompleted);
    }

    public ChallengeDescription getDesc() {
        return this.realmGet$desc();
    }

    public void setDesc(ChallengeDescription desc) {
        this.realmSet$desc(desc);
    }

    public void initialiseData() {
        if (realmGet$desc() != null) {
            realmGet$desc().initialiseJson();
        }
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(realmGet$id());
        dest.writeString(realmGet$title());
        dest.writeInt(realmGet$target());
        dest.writeInt(realmGet$unitId());
        dest.writeString(realmGet$startDate());
        dest.writeString(realmGet$endDate());
        dest.writeInt(realmGet$typeId());
        dest.writeInt(realmGet$habitId());
        dest.writeInt(realmGet$habitGroupId());
        dest.writeInt(realmGet$categoryId());
        dest.writeInt(realmGet$completed());
        dest.writeString(realmGet$updatedAt());
        dest.writeString(realmGet$createdAt());
        dest.writeString(realmGet$unitName());
        dest.writeString(realmGet$unitNamePlural());
        dest.writeString(realmGet$typeName());
        dest.writeInt(realmGet$usersCount());
        dest.writeInt(realmGet$isUser());
        dest.writeInt(realmGet$totalContribution());
        dest.writeInt(realmGet$userContribution());
        dest.writeInt(realmGet$userContributionCount());
        dest.writeInt(realmGet$canLeave());
        dest.writeInt(realmGet$canJoin());
        dest.writeString(realmGet$imageUrl());
        dest.writeInt(realmGet$todayCompleted());
    }

    /**
     * Plain field accessors. Realm's generated proxy overrides these for managed objects, which is
     * why the rest of the class reads and writes fields only through them.
     */
    public int realmGet$id() {
        return id;
    }

    public void realmSet$id(int id) {
        this.id = id;
    }

    public String realmGet$title() {
        return title;
    }

    public void realmSet$title(String title) {
        this.title = title;
    }

    public int realmGet$target() {
        return target;
    }

    public void realmSet$target(int target) {
        this.target = target;
    }

    public int realmGet$unitId() {
        return unitId;
    }

    public void realmSet$unitId(int unitId) {
        this.unitId = unitId;
    }

    public String realmGet$startDate() {
        return startDate;
    }

    public void realmSet$startDate(String startDate) {
        this.startDate = startDate;
    }

    public String realmGet$endDate() {
        return endDate;
    }

    public void realmSet$endDate(String endDate) {
        this.endDate = endDate;
    }

    public int realmGet$typeId() {
        return typeId;
    }

    public void realmSet$typeId(int typeId) {
        this.typeId = typeId;
    }

    public int realmGet$habitId() {
        return habitId;
    }

    public void realmSet$habitId(int habitId) {
        this.habitId = habitId;
    }

    public int realmGet$habitGroupId() {
        return habitGroupId;
    }

    public void realmSet$habitGroupId(int habitGroupId) {
        this.habitGroupId = habitGroupId;
    }

    public int realmGet$categoryId() {
        return categoryId;
    }

    public void realmSet$categoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int realmGet$completed() {
        return completed;
    }

    public void realmSet$completed(int completed) {
        this.completed = completed;
    }

    public String realmGet$updatedAt() {
        return updatedAt;
    }

    public void realmSet$updatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String realmGet$createdAt() {
        return createdAt;
    }

    public void realmSet$createdAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String realmGet$unitName() {
        return unitName;
    }

    public void realmSet$unitName(String unitName) {
        this.unitName = unitName;
    }

    public String realmGet$unitNamePlural() {
        return unitNamePlural;
    }

    public void realmSet$unitNamePlural(String unitNamePlural) {
        this.unitNamePlural = unitNamePlural;
    }

    public String realmGet$typeName() {
        return typeName;
    }

    public int realmGet$usersCount() {
        return usersCount;
    }

    public void realmSet$typeName(String typeName) {
        this.typeName = typeName;
    }

    public void realmSet$usersCount(int usersCount) {
        this.usersCount = usersCount;
    }

    public int realmGet$isUser() {
        return isUser;
    }

    public void realmSet$isUser(int isUser) {
        this.isUser = isUser;
    }

    public int realmGet$totalContribution() {
        return totalContribution;
    }

    public void realmSet$totalContribution(int totalContribution) {
        this.totalContribution = totalContribution;
    }

    public int realmGet$userContribution() {
        return userContribution;
    }

    public void realmSet$userContribution(int userContribution) {
        this.userContribution = userContribution;
    }

    public void realmSet$imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String realmGet$imageUrl() {
        return imageUrl;
    }

    public void realmSet$canLeave(int canLeave) {
        this.canLeave = canLeave;
    }

    public int realmGet$canLeave() {
        return canLeave;
    }

    public void realmSet$canJoin(int canJoin) {
        this.canJoin = canJoin;
    }

    public int realmGet$canJoin() {
        return canJoin;
    }

    public int realmGet$userContributionCount() {
        return userContributionCount;
    }

    public void realmSet$userContributionCount(int userContributionCount) {
        this.userContributionCount = userContributionCount;
    }

    public int realmGet$todayCompleted() {
        return todayCompleted;
    }

    public void realmSet$todayCompleted(int todayCompleted) {
        this.todayCompleted = todayCompleted;
    }

    public void realmSet$desc(ChallengeDescription desc) {
        this.desc = desc;
    }

    public ChallengeDescription realmGet$desc() {
        return desc;
    }
}
