/*
 * Plain data holder rather than a Realm object, so Realm never stores it. Its fields have only
 * getters, so values arrive by reflection, for example Gson reading the profileImageURL and userID
 * keys.
 */
package com.renlemex.renlemex.data.entity.wellbeing.habit;

import com.google.gson.annotations.SerializedName;

public class HabitDayCompletion {

    private String name;

    @SerializedName("profileImageURL")
    private String profileImageUrl;

    @SerializedName("userID")
    private int userId;
    private String organisationName;
    private int totalCount;
    private String habitName;

    /**
     * Fields that a JSON payload omits stay null, or 0 for the ints.
     */
    public HabitDayCompletion() {
    }

    public String getName() {
        return name;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public int getUserId() {
        return userId;
    }

    public String getOrganisationName() {
        return organisationName;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getHabitName() {
        return habitName;
    }
}
