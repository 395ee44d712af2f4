/*
 * Lists the numeric role ids and gives each a display name, while instances hold one role entry
 * read from data. The static getRoleName needs no instance and maps an id to a fixed English
 * label, sending any id it does not know to "Unknown".
 */
package com.renlemex.renlemex.data.entity.user;

public class UserRoleType {
    /**
     * Role ids as stored in User.roleId; 0 means no known role and also matches the default of an
     * unset int.
     */
    public static final int UNKNOWN = 0;
    public static final int STUDENT = 1;
    public static final int STAFF = 2;
    public static final int STUDENT_STAFF = 3;
    public static final int FUTURE_STUDENT = 4;
    public static final int FUTURE_STAFF = 5;
    public static final int ALUMNI = 6;
    public static final int EXTERNAL_AUDITOR = 7;

    /**
     * Instance fields hold one role record with only getters, so they can be filled only by
     * reflection, for example by Gson.
     */
    private int id;
    private String name;
    private int order;
    private String updatedAt;
    private String createdAt;
    private int active;
    private int qaDisabled;

    public UserRoleType() {
    }

    public int getId() {
        return id;
    }

    /**
     * Maps an id to a label through the constants: 3 gives "Both Student and Staff", 6 gives
     * "Alumni".
     */
    public static String getRoleName(int roleId) {
        switch (roleId) {
            case STUDENT:
                return "Student";
            case STAFF:
                return "Staff";
            case STUDENT_STAFF:
                return "Both Student and Staff";
            case FUTURE_STUDENT:
                return "Future Student";

            case FUTURE_STAFF:
                return "Future Staff";
            case ALUMNI:
                return "Alumni";
            case EXTERNAL_AUDITOR:
                return "External Auditor";
            // Covers 0 (UNKNOWN), negative numbers and any id above 7, so every input gets a
            // non-null label.
            default:
                return "Unknown";

        }
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getActive() {
        return active;
    }

    public int getQaDisabled() {
        return qaDisabled;
    }


}
