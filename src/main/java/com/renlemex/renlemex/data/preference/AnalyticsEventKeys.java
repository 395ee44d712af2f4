package com.renlemex.renlemex.data.preference;

/**
 * Class for keys that are used for analytics events
 */

public class AnalyticsEventKeys {

    /**
     * Renaming this value records the event under a new name, separate from earlier ones.
     */
    public  static final String USER_QUITS_ONBOARDING = "userQuitsOnboarding";
}
