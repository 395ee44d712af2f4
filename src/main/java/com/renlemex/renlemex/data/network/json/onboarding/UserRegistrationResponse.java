/*
 * Returns the registration result: the user, auth tokens, app config, pre-auth token, support
 * email, wellbeing categories, support services, and habit logs and schedules. It has the same
 * habit layout as PreAuthValidationResponse.ValidationData, but uses AppConfig instead of
 * OnboardingConfig and has no validated flag.
 */
package com.renlemex.renlemex.data.network.json.onboarding;

import com.renlemex.renlemex.data.entity.support.SupportService;
import com.renlemex.renlemex.data.entity.user.AppConfig;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitSchedule;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class UserRegistrationResponse extends BaseResponse {

    private UserRegistrationData data;

    public UserRegistrationData getData() {
        return data;
    }

    public class UserRegistrationData {

        private WellbeingCategory[] wellbeingCategories;
        private Habit[] habits;
        /**
         * As in validation, logHabits goes with logs and scheduleHabits goes with schedule, while
         * habits stands apart.
         */
        private Habit[] logHabits;
        private HabitLog[] logs;
        private Habit[] scheduleHabits;
        private HabitSchedule[] schedule;
        private SupportService[] services;
        private User user;
        /**
         * Shares AuthData with the validation and pre-auth token replies.
         */
        private PreAuthValidationResponse.AuthData auth;
        /**
         * AppConfig here, while validation returns OnboardingConfig, so code moving config between
         * the two replies must convert it.
         */
        private AppConfig config;
        private String preAuthToken;
        private String supportEmail;

        public PreAuthValidationResponse.AuthData getAuth() {
            return auth;
        }

        public AppConfig getConfig() {
            return config;
        }

        public Habit[] getHabits() {
            return habits;
        }

        public Habit[] getLogHabits() {
            return logHabits;
        }

        public HabitLog[] getLogs() {
            return logs;
        }

        public String getPreAuthToken() {
            return preAuthToken;
        }

        public HabitSchedule[] getSchedule() {
            return schedule;
        }

        public Habit[] getScheduleHabits() {
            return scheduleHabits;
        }

        public SupportService[] getServices() {
            return services;
        }

        public String getSupportEmail() {
            return supportEmail;
        }

        public User getUser() {
            return user;
        }

        public WellbeingCategory[] getWellbeingCategories() {
            return wellbeingCategories;
        }

    }

}
