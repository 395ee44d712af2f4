/*
 * Pairs an outgoing request body, made of chosen habits with their day times and a start date,
 * with the reply that schedule creation produces. The reply holds the new habit schedules, the
 * habit logs, the changes to those logs split into deleted, inserted and modified, the user's
 * onboarding state and a consent-screen flag.
 */
package com.renlemex.renlemex.data.network.json.onboarding;

import com.google.gson.annotations.SerializedName;

import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitSchedule;
import com.renlemex.renlemex.data.network.json.BaseResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InitialScheduleResponse extends BaseResponse {

    private ScheduleData data;

    public ScheduleData getData() {
        return data;
    }

    /**
     * Built by the client rather than read from a reply, so it is the only class here with
     * constructors.
     */
    public static class RequestPayload {

        private HabitTimes[] habits;
        private String startDate;

        public RequestPayload(HabitTimes[] habits, long startTimeMillis) {
            // The array is stored as given, not copied, so later changes made by the caller show
            // up in the payload.
            this.habits = habits;
            // SimpleDateFormat uses the JVM default time zone, so 0 millis gives 1970-01-01 in UTC
            // but 1969-12-31 in any zone behind UTC; Locale.US keeps the digits ASCII whatever the
            // device locale.
            this.startDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(startTimeMillis));
        }

        public HabitTimes[] getHabits() {
            return habits;
        }

        public String getStartDate() {
            return startDate;
        }

        public static class HabitTimes {

            /**
             * Serialized under the key habitID rather than the field name habitId.
             */
            @SerializedName("habitID")
            private int habitId;

            private int[] dayTimes;

            public HabitTimes(int habitId, int[] dayTimes) {
                this.habitId = habitId;
                this.dayTimes = dayTimes;
            }

            public int[] getDayTimes() {
                return dayTimes;
            }

            public int getHabitId() {
                return habitId;
            }
        }

    }

    public class ScheduleData {

        private LogChanges logChanges;
        private HabitLog[] logs;
        private HabitSchedule[] scheduledHabits;
        /**
         * This OnboardingData is the nested class below, not the class of the same simple name in
         * CompleteOnboardingResponse.
         */
        private OnboardingData user;
        private boolean showDataConsentScreen;

        public LogChanges getLogChanges() {
            return logChanges;
        }

        public HabitLog[] getLogs() {
            return logs;
        }

        public HabitSchedule[] getScheduledHabits() {
            return scheduledHabits;
        }

        public OnboardingData getUser() {
            return user;
        }

        public boolean isShowDataConsentScreen() {
            return showDataConsentScreen;
        }
    }

    public class OnboardingData {

        /**
         * An int, not a boolean, so callers compare its value instead of testing it as a flag; it
         * is 0 when omitted.
         */
        private int onboardingCompleted;

        public int getOnboardingCompleted() {
            return onboardingCompleted;
        }
    }

    /**
     * Groups the log changes by kind; each array is null when its key is absent.
     */
    public class LogChanges {

        private HabitLog[] deleted;
        private HabitLog[] inserted;
        private HabitLog[] modified;

        public HabitLog[] getDeleted() {
            return deleted;
        }

        public HabitLog[] getInserted() {
            return inserted;
        }

        public HabitLog[] getModified() {
            return modified;
        }
    }

}
