package com.renlemex.renlemex.data.entity.user;

/**
 * A department, filled by Gson from JSON and offered for picking in UniversityDetailsFragment.
 */
public class UserDepartment {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
