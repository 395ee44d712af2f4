/*
 * Upgrades an existing Realm file step by step to schema version 22, the version
 * RenleMexApplication configures. migrate runs every if block whose threshold is above oldVersion,
 * top to bottom. A file at version 5 therefore gets the steps for 6 through 22 in order, each one
 * building on the schema left by the steps before it. Steps add fields to existing classes or
 * create new classes, and the last step replaces three fields with fields of a different type. A
 * new schema change belongs in a new block at the end, so that it runs after all earlier steps.
 */
package com.renlemex.renlemex.data.database;

import android.util.Log;

import io.realm.RealmMigration;
import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;
import io.realm.FieldAttribute;

import java.util.Date;

/**
 * Database Migration class
 * Add this to database versioning
 */

public class DatabaseMigration implements RealmMigration {

    @Override
    public void migrate(final DynamicRealm realm, long oldVersion, final long newVersion) {
        Log.d("REALM_MIGRATION", "Migrate oldVersion: " + oldVersion + " :: newVersion: " + newVersion);

        // The boxed Boolean makes the new column nullable, so existing habits read null; the
        // primitive int and boolean fields added in later steps are required instead and start at
        // 0 or false.
        if (oldVersion < 2) {
            RealmObjectSchema habitSchema = realm.getSchema().get("Habit");

            habitSchema.addField("visible", Boolean.class);
        }

        if (oldVersion < 3) {
            RealmObjectSchema feedPostSchema = realm.getSchema().get("FeedPost");
            // serviceId and imageServiceId use boxed Integer, so existing posts get null there
            // rather than 0.
            feedPostSchema.addField("serviceId", Integer.class)
                    .addField("actionTitle", String.class)
                    .addField("imageServiceId", Integer.class);

            RealmObjectSchema habitSchema = realm.getSchema().get("Habit");
            habitSchema.addField("serviceId", Integer.class)
                    .addField("actionTitle", String.class);
        }

        if (oldVersion < 4) {
            // ChallengeDescription is created before Challenge because the desc link at the end of
            // this block looks it up by name.
            RealmObjectSchema challengeDescriptionSchema = realm.getSchema().create("ChallengeDescription");
            challengeDescriptionSchema.addField("styleString", String.class)
                    .addField("elementsString", String.class);


            RealmObjectSchema challengeSchema = realm.getSchema().create("Challenge");

            // Challenge is created empty in this step, so its required int fields never need
            // values for existing rows.
            challengeSchema.addField("id", int.class)
                    .addField("title", String.class)
                    .addField("target", int.class)
                    .addField("unitId", int.class)
                    .addField("startDate", String.class)
                    .addField("endDate", String.class)
                    .addField("typeId", int.class)
                    .addField("habitId", int.class)
                    .addField("habitGroupId", int.class)
                    .addField("categoryId", int.class)
                    .addField("completed", int.class)
                    .addField("updatedAt", String.class)
                    .addField("createdAt", String.class)
                    .addField("unitName", String.class)
                    .addField("unitNamePlural", String.class)
                    .addField("typeName", String.class)
                    .addField("usersCount", int.class)
                    .addField("isUser", int.class)
                    .addField("totalContribution", int.class)
                    .addField("userContribution", int.class)
                    .addField("userContributionCount", int.class)
                    .addField("canLeave", int.class)
                    .addField("canJoin", int.class)
                    .addField("imageUrl", String.class)
                    .addField("todayCompleted", int.class)
                    .addRealmObjectField("desc", realm.getSchema().get("ChallengeDescription"));

        }

        if (oldVersion < 5) {
            RealmObjectSchema habitLog = realm.getSchema().get("HabitLog");
            // Existing HabitLog rows get 0 units because the field is a primitive int.
            habitLog.addField("units", int.class);
        }

        if (oldVersion < 6) {
            RealmObjectSchema habit = realm.getSchema().get("Habit");
            habit.addField("unitName", String.class)
                    .addField("unitNamePlural", String.class)
                    .addField("secondaryUnitName", String.class)
                    .addField("secondaryUnitNamePlural", String.class);
        }

        if (oldVersion < 7) {
            RealmObjectSchema habit = realm.getSchema().get("Habit");
            // Existing habits start with ratio 0.0 and with unitId, maxUnitValue and
            // secondaryUnitId at 0.
            habit.addField("unitId", int.class)
                    .addField("maxUnitValue", int.class)
                    .addField("unitDisplayName", String.class)
                    .addField("unitDisplayNamePlural", String.class)
                    .addField("secondaryUnitId", int.class)
                    .addField("ratio", double.class);
        }

        if (oldVersion < 8) {
            RealmObjectSchema award = realm.getSchema().create("Award");

            award.addField("id", int.class)
                    .addField("name", String.class)
                    .addField("typeId", int.class)
                    .addField("categoryId", int.class)
                    .addField("habitId", int.class)
                    .addField("challengeId", int.class)
                    .addField("date", String.class)
                    .addField("daysInRow", int.class)
                    .addField("active", int.class)
                    .addField("challengeTitle", String.class)
                    .addField("habitName", String.class)
                    .addField("participantsCount", int.class)
                    .addField("createdAt", String.class)
                    .addField("awardId", int.class)
                    .addField("imageUrl", String.class)
                    .addField("description", String.class);
        }

        if (oldVersion < 9) {
            RealmObjectSchema monthStats = realm.getSchema().get("MonthStats");
            monthStats.addField("unitStatsJson", String.class);
        }

        if (oldVersion < 10) {
            // Targets the Habit class; existing habits get a miniHabitTarget of 0.
            RealmObjectSchema monthStats = realm.getSchema().get("Habit");
            monthStats.addField("miniHabitTarget", int.class);
        }

        if (oldVersion < 11) {
            // AppConfig first appears here with requireConsent as a primitive boolean; step 22
            // later replaces it with an int.
            realm.getSchema().create("AppConfig")
                    .addField("id", int.class)
                    .addField("promotionDate", String.class)
                    .addField("requireConsent", boolean.class)
                    .addField("supportEmail", String.class);
        }

        if (oldVersion < 12) {
            // startTimestamp and length are stored as long; TimerSession is created without a
            // primary key.
            realm.getSchema().create("TimerSession")
                    .addField("type", int.class)
                    .addField("sessionNumber", int.class)
                    .addField("startTimestamp", long.class)
                    .addField("length", long.class)
                    .addField("isExtended", boolean.class)
                    .addField("isCounting", boolean.class);
        }

        if (oldVersion < 13) {
            RealmObjectSchema userTable = realm.getSchema().get("User");
            // Existing users get 0 for both id fields and null for both names.
            userTable.addField("studentCategoryId", int.class)
                    .addField("studentCategoryName", String.class)
                    .addField("degreeTypeId", int.class)
                    .addField("degreeTypeName", String.class);
        }

        if (oldVersion < 14) {
            RealmObjectSchema supportService = realm.getSchema().get("SupportService");
            // Steps 14 and 15 are separate, so a file already at 14 skips this one and receives
            // only typeTitle in the next.
            supportService.addField("imageUrl", String.class);
        }

        if (oldVersion < 15) {
            RealmObjectSchema supportService = realm.getSchema().get("SupportService");
            supportService.addField("typeTitle", String.class);
        }

        if (oldVersion < 16) {
            RealmObjectSchema podcast = realm.getSchema().get("Podcast");
            podcast.addField("completed", int.class);
        }

        if (oldVersion < 17) {
            // CompletedPod is created here as a new class holding only a podcast id and a
            // completion value.
            realm.getSchema().create("CompletedPod")
                    .addField("podId", int.class)
                    .addField("completed", int.class);
        }

        if (oldVersion < 18) {
            RealmObjectSchema feedPost = realm.getSchema().get("FeedPost");
            // Existing posts get 0 for both image dimensions.
            feedPost.addField("imageHeight", int.class)
                    .addField("imageWidth", int.class);
        }

        if (oldVersion < 19) {
            RealmObjectSchema appConfig = realm.getSchema().get("AppConfig");
            // Existing AppConfig rows read false for both flags until step 22 replaces them.
            appConfig.addField("showTutorial", boolean.class)
                    .addField("showWellbeingOnboarding", boolean.class);
        }

        if (oldVersion < 20) {
            // PRIMARY_KEY makes id unique; because the class is created empty here, no existing
            // rows can collide on it.
            realm.getSchema().create("WellbeingMenuItem")
                .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                .addField("title", String.class)
                .addField("subtitle", String.class)
                .addField("sectionTitle", String.class)
                .addField("imageURL", String.class)
                .addField("order", int.class)
                .addField("podcastID", int.class)
                .addField("sectionOrder", int.class)
                .addField("bgImageID", int.class)
                .addField("updatedAt", Date.class)
                .addField("createdAt", Date.class);

            realm.getSchema().create("WellbeingCategory")
                .addField("id", int.class, FieldAttribute.PRIMARY_KEY)
                .addField("color", String.class)
                .addField("name", String.class)
                .addField("darkColor", String.class)
                .addField("accessibilityColor", String.class)
                .addField("accessibilityDarkColor", String.class)
                .addField("order", int.class)
                .addField("updatedAt", Date.class)
                .addField("createdAt", Date.class);
        }

        if (oldVersion < 21) {
            // Kept in a variable so that both User links below point at this newly created class.
            RealmObjectSchema userAlert = realm.getSchema().create("UserAlert")
                .addField("alertType", int.class)
                .addField("title", String.class)
                .addField("type", String.class)
                .addField("color", String.class)
                .addField("message", String.class);
            
            // alert and qaAlert are links to UserAlert and start null on existing users, while the
            // two int flags start at 0.
            realm.getSchema().get("User")
                .addRealmObjectField("alert", userAlert)
                .addRealmObjectField("qaAlert", userAlert)
                .addField("nextEmail", String.class)
                .addField("canLogout", int.class)
                .addField("canChangeEmail", int.class);

            realm.getSchema().get("Habit")
                .addField("description", String.class);
        }

        if (oldVersion < 22) {
            Log.d("MIGRATION", "adding AppConfig");
            // Each field is removed before being added back under the same name as an int, since
            // the name stays taken until the removal; values held in the old boolean columns are
            // therefore not carried over, and every existing AppConfig reads 0 for all three
            // fields afterwards.
            realm.getSchema().get("AppConfig")
                .removeField("requireConsent")
                .removeField("showTutorial")
                .removeField("showWellbeingOnboarding")
                .addField("requireConsent", int.class)
                .addField("showTutorial", int.class)
                .addField("showWellbeingOnboarding", int.class);
        }

    }

}
