package com.renlemex.renlemex.data.entity.user;

/**
 * A degree type, filled by Gson from JSON and offered for picking in UniversityDetailsFragment.
 */
public class DegreeType {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
