/*
 * Returns the result of pre-auth validation: a validated flag, the user, auth tokens, onboarding
 * config, wellbeing categories, support services, and habit data split into logs and schedules.
 * AuthData, declared here, is also the auth type used by PreAuthTokenResponse and
 * UserRegistrationResponse.
 */
package com.renlemex.renlemex.data.network.json.onboarding;

import com.renlemex.renlemex.data.entity.support.SupportService;
import com.renlemex.renlemex.data.entity.user.OnboardingConfig;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitSchedule;
import com.renlemex.renlemex.data.network.json.BaseResponse;

public class PreAuthValidationResponse extends BaseResponse {

    private ValidationData data;

    public ValidationData getData() {
        return data;
    }

    public class ValidationData {

        private WellbeingCategory[] wellbeingCategories;
        private Habit[] habits;
        /**
         * Habits come in three arrays: habits, logHabits alongside logs, and scheduleHabits
         * alongside schedule.
         */
        private Habit[] logHabits;
        private HabitLog[] logs;
        private Habit[] scheduleHabits;
        private HabitSchedule[] schedule;
        private SupportService[] services;
        private User user;
        private AuthData auth;
        private OnboardingConfig config;
        /**
         * Stays false when the reply omits it.
         */
        private boolean validated;

        public AuthData getAuth() {
            return auth;
        }

        public OnboardingConfig getConfig() {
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

        public HabitSchedule[] getSchedule() {
            return schedule;
        }

        public Habit[] getScheduleHabits() {
            return scheduleHabits;
        }

        public SupportService[] getServices() {
            return services;
        }

        public User getUser() {
            return user;
        }

        public WellbeingCategory[] getWellbeingCategories() {
            return wellbeingCategories;
        }

        public boolean isValidated() {
            return validated;
        }

    }

    /**
     * Declared inside this class but used as a field type by other responses, so changing it
     * changes how their auth tokens are read too.
     */
    public class AuthData {

        private String authToken;
        private String refreshToken;

        public String getAuthToken() {
            return authToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
    }

}
