package com.renlemex.renlemex.data.entity.wellbeing.habit;

import c.c.b.x.c_2;

/**
 * Plain class, not a Realm model: getters read fields directly and there are no setters. A
 * constructed instance holds null strings and 0 ints.
 */
public class HabitDayCompletion {

    private String name;

    @c_2("profileImageURL")
    private String profileImageUrl;

    @c_2("userID")
    private int userId;
    private String organisationName;
    private int totalCount;
    private String habitName;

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
