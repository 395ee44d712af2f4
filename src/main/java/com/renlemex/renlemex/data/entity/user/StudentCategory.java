package com.renlemex.renlemex.data.entity.user;

/**
 * A student category, filled by Gson from JSON and offered for picking in UniversityDetailsFragment.
 */
public class StudentCategory {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
