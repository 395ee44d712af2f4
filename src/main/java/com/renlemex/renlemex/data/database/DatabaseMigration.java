package com.renlemex.renlemex.data.database;

import android.util.Log;

import io.realm.b0;
import io.realm.f_2;
import io.realm.g0;
import io.realm.h;

import java.util.Date;

/**
 * Database Migration class
 * Add this to database versioning
 */

public class DatabaseMigration implements b0 {

    /**
     * Each step is guarded by oldVersion < N and the steps run in ascending order. A database at
     * any version gets every later step once, in order. For example, oldVersion 19 runs steps 20,
     * 21 and 22. newVersion is only logged. Databases already at version N never rerun step N, so
     * editing an existing step does not reach them; changes go into a new step at the end.
     */
    @Override
    public void migrate(final f_2 realm, long oldVersion, final long newVersion) {
        Log.d("REALM_MIGRATION", "Migrate oldVersion: " + oldVersion + " :: newVersion: " + newVersion);

        if (oldVersion < 2) {
            g0 habitSchema = realm.s().b("Habit");

            habitSchema.a("visible", Boolean.class);
        }

        if (oldVersion < 3) {
            g0 feedPostSchema = realm.s().b("FeedPost");
            feedPostSchema.a("serviceId", Integer.class)
                    .a("actionTitle", String.class)
                    .a("imageServiceId", Integer.class);

            g0 habitSchema = realm.s().b("Habit");
            habitSchema.a("serviceId", Integer.class)
                    .a("actionTitle", String.class);
        }

        if (oldVersion < 4) {
            // Must stay before the Challenge block, because Challenge's desc field is built from
            // the ChallengeDescription schema.
            g0 challengeDescriptionSchema = realm.s().a("ChallengeDescription");
            challengeDescriptionSchema.a("styleString", String.class)
                    .a("elementsString", String.class);


            // The field list below has to match the Challenge model.
            g0 challengeSchema = realm.s().a("Challenge");

            challengeSchema.a("id", int.class)
                    .a("title", String.class)
                    .a("target", int.class)
                    .a("unitId", int.class)
                    .a("startDate", String.class)
                    .a("endDate", String.class)
                    .a("typeId", int.class)
                    .a("habitId", int.class)
                    .a("habitGroupId", int.class)
                    .a("categoryId", int.class)
                    .a("completed", int.class)
                    .a("updatedAt", String.class)
                    .a("createdAt", String.class)
                    .a("unitName", String.class)
                    .a("unitNamePlural", String.class)
                    .a("typeName", String.class)
                    .a("usersCount", int.class)
                    .a("isUser", int.class)
                    .a("totalContribution", int.class)
                    .a("userContribution", int.class)
                    .a("userContributionCount", int.class)
                    .a("canLeave", int.class)
                    .a("canJoin", int.class)
                    .a("imageUrl", String.class)
                    .a("todayCompleted", int.class)
                    .a("desc", realm.s().b("ChallengeDescription"));

        }

        if (oldVersion < 5) {
            g0 habitLog = realm.s().b("HabitLog");
            habitLog.a("units", int.class);
        }

        if (oldVersion < 6) {
            g0 habit = realm.s().b("Habit");
            habit.a("unitName", String.class)
                    .a("unitNamePlural", String.class)
                    .a("secondaryUnitName", String.class)
                    .a("secondaryUnitNamePlural", String.class);
        }

        if (oldVersion < 7) {
            g0 habit = realm.s().b("Habit");
            habit.a("unitId", int.class)
                    .a("maxUnitValue", int.class)
                    .a("unitDisplayName", String.class)
                    .a("unitDisplayNamePlural", String.class)
                    .a("secondaryUnitId", int.class)
                    .a("ratio", double.class);
        }

        if (oldVersion < 8) {
            g0 award = realm.s().a("Award");

            award.a("id", int.class)
                    .a("name", String.class)
                    .a("typeId", int.class)
                    .a("categoryId", int.class)
                    .a("habitId", int.class)
                    .a("challengeId", int.class)
                    .a("date", String.class)
                    .a("daysInRow", int.class)
                    .a("active", int.class)
                    .a("challengeTitle", String.class)
                    .a("habitName", String.class)
                    .a("participantsCount", int.class)
                    .a("createdAt", String.class)
                    .a("awardId", int.class)
                    .a("imageUrl", String.class)
                    .a("description", String.class);
        }

        if (oldVersion < 9) {
            g0 monthStats = realm.s().b("MonthStats");
            monthStats.a("unitStatsJson", String.class);
        }

        if (oldVersion < 10) {
            // Despite the variable name, this step changes Habit, not MonthStats.
            g0 monthStats = realm.s().b("Habit");
            monthStats.a("miniHabitTarget", int.class);
        }

        // requireConsent is declared here as boolean; step 22 declares it again as int.
        if (oldVersion < 11) {
            realm.s().a("AppConfig")
                    .a("id", int.class)
                    .a("promotionDate", String.class)
                    .a("requireConsent", boolean.class)
                    .a("supportEmail", String.class);
        }

        if (oldVersion < 12) {
            realm.s().a("TimerSession")
                    .a("type", int.class)
                    .a("sessionNumber", int.class)
                    .a("startTimestamp", long.class)
                    .a("length", long.class)
                    .a("isExtended", boolean.class)
                    .a("isCounting", boolean.class);
        }

        if (oldVersion < 13) {
            g0 userTable = realm.s().b("User");
            userTable.a("studentCategoryId", int.class)
                    .a("studentCategoryName", String.class)
                    .a("degreeTypeId", int.class)
                    .a("degreeTypeName", String.class);
        }

        if (oldVersion < 14) {
            // Steps 14 and 15 both touch SupportService. A database at version 13 gets both fields
            // in one run.
            g0 supportService = realm.s().b("SupportService");
            supportService.a("imageUrl", String.class);
        }

        if (oldVersion < 15) {
            g0 supportService = realm.s().b("SupportService");
            supportService.a("typeTitle", String.class);
        }

        if (oldVersion < 16) {
            g0 podcast = realm.s().b("Podcast");
            podcast.a("completed", int.class);
        }

        if (oldVersion < 17) {
            realm.s().a("CompletedPod")
                    .a("podId", int.class)
                    .a("completed", int.class);
        }

        if (oldVersion < 18) {
            g0 feedPost = realm.s().b("FeedPost");
            feedPost.a("imageHeight", int.class)
                    .a("imageWidth", int.class);
        }

        // These two flags start as boolean here and are declared again as int in step 22.
        if (oldVersion < 19) {
            g0 appConfig = realm.s().b("AppConfig");
            appConfig.a("showTutorial", boolean.class)
                    .a("showWellbeingOnboarding", boolean.class);
        }

        // Both tables in this step pass h.PRIMARY_KEY with id, unlike the tables created by
        // earlier steps.
        if (oldVersion < 20) {
            realm.s().a("WellbeingMenuItem")
                .a("id", int.class, h.PRIMARY_KEY)
                .a("title", String.class)
                .a("subtitle", String.class)
                .a("sectionTitle", String.class)
                .a("imageURL", String.class)
                .a("order", int.class)
                .a("podcastID", int.class)
                .a("sectionOrder", int.class)
                .a("bgImageID", int.class)
                .a("updatedAt", Date.class)
                .a("createdAt", Date.class);

            realm.s().a("WellbeingCategory")
                .a("id", int.class, h.PRIMARY_KEY)
                .a("color", String.class)
                .a("name", String.class)
                .a("darkColor", String.class)
                .a("accessibilityColor", String.class)
                .a("accessibilityDarkColor", String.class)
                .a("order", int.class)
                .a("updatedAt", Date.class)
                .a("createdAt", Date.class);
        }

        if (oldVersion < 21) {
            // UserAlert is created first because User's alert and qaAlert fields below both use
            // this same schema object.
            g0 userAlert = realm.s().a("UserAlert")
                .a("alertType", int.class)
                .a("title", String.class)
                .a("type", String.class)
                .a("color", String.class)
                .a("message", String.class);
            
            // User was last changed in step 13; this step adds to it.
            realm.s().b("User")
                .a("alert", userAlert)
                .a("qaAlert", userAlert)
                .a("nextEmail", String.class)
                .a("canLogout", int.class)
                .a("canChangeEmail", int.class);

            realm.s().b("Habit")
                .a("description", String.class);
        }

        // Calls d on requireConsent, showTutorial and showWellbeingOnboarding (boolean since steps
        // 11 and 19), then declares each again with int.class. A database older than 11 passes
        // through both states in one run.
        if (oldVersion < 22) {
            Log.d("MIGRATION", "adding AppConfig");
            realm.s().b("AppConfig")
                .d("requireConsent")
                .d("showTutorial")
                .d("showWellbeingOnboarding")
                .a("requireConsent", int.class)
                .a("showTutorial", int.class)
                .a("showWellbeingOnboarding", int.class);
        }

    }

}
