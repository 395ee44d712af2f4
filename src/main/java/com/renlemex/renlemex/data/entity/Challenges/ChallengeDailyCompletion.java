/*
 * Read-only data holder that only Gson fills, through deserialisation, since there are no setters;
 * it carries a unit count with singular and plural unit names, a habit name, an organisation name,
 * a name and a profile image address.
 */
package com.renlemex.renlemex.data.entity.Challenges;

import com.google.gson.annotations.SerializedName;

public class ChallengeDailyCompletion {

    private int units;
    private String unitsName;
    private String unitsNamePlural;
    private String habitName;
    private String organisationName;
    private String name;
    /**
     * Filled from the JSON key profileImageURL.
     */
    @SerializedName("profileImageURL")
    private String profileImageUrl;

    public String getHabitName() {
        return habitName;
    }

    public String getName() {
        return name;
    }

    public String getOrganisationName() {
        return organisationName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getUnitsName() {
        return unitsName;
    }

    public String getUnitsNamePlural() {
        return unitsNamePlural;
    }

    public int getUnits() {
        return units;
    }
}
