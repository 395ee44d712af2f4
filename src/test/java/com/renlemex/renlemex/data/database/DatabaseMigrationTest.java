/*
 * Writes a database file at schema version 19, opens it through the app's default Realm
 * configuration, and checks that only the later migration steps ran. It checks that data in old
 * fields survives, that retyped flags reset, that a new link and a new primary key work across a
 * reopen, and that the file is rewritten at version 22 with the new classes and fields. The file
 * is JSON that the test both writes and reads back, holding a version and, for each class, its
 * Java class name, its field types and its rows.
 */
package com.renlemex.renlemex.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlemex.renlemex.data.entity.user.AppConfig;
import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.entity.user.UserAlert;
import com.renlemex.renlemex.data.entity.wellbeing.WellbeingCategory;
import com.renlemex.renlemex.data.entity.wellbeing.habit.Habit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseMigrationTest {

    /** One stored class as the Realm stand-in keeps it in its file: the model class, "field:type" pairs and rows. */
    private static JsonObject table(Class<?> model, String row, String... fields) {
        JsonObject table = new JsonObject();
        table.addProperty("javaClass", model.getName());
        JsonObject schema = new JsonObject();
        for (String field : fields) {
            // Each pair is split at its colon into a name and a type, so id:int becomes "id":
            // "int"; a pair with no colon throws an ArrayIndexOutOfBoundsException.
            schema.addProperty(field.split(":")[0], field.split(":")[1]);
        }
        table.add("fields", schema);
        JsonArray rows = new JsonArray();
        // Only one row is stored for each class, parsed from the JSON text as given, and malformed
        // text throws here.
        rows.add(JsonParser.parseString(row));
        table.add("rows", rows);
        return table;
    }

    @Test
    public void aVersion19DatabaseGetsSteps20To22WhenTheAppOpensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This must be the file that the default configuration opens, and it is written before any
        // Realm is opened.
        File file = new File(app.getFilesDir(), "renlemex.realm");

        // The schema as it stood after step 19: AppConfig's flags are booleans, User has no alert
        // fields, Habit no description, and the classes of steps 20 and 21 do not exist yet.
        JsonObject tables = new JsonObject();
        // Only the fields listed here exist in the version 19 schema; the row sets values for some
        // of them and leaves the rest absent.
        tables.add("AppConfig", table(AppConfig.class,
                "{\"id\":1,\"promotionDate\":\"2020-03-01\",\"requireConsent\":true,\"supportEmail\":\"help@example.org\",\"showTutorial\":true,\"showWellbeingOnboarding\":true}",
                "id:int", "promotionDate:String", "requireConsent:boolean", "supportEmail:String", "showTutorial:boolean", "showWellbeingOnboarding:boolean"));
        tables.add("User", table(User.class, "{\"id\":5,\"email\":\"old@example.org\"}",
                "organisationId:int", "organisationName:String", "email:String", "secondaryEmail:String", "emailValidated:int",
                "firstName:String", "lastName:String", "profileImageUrl:String", "id:int", "roleId:int", "onboardingCompleted:int",
                "userCourseId:int", "campusId:int", "degreeTypeId:int", "departmentId:int", "studentCategoryId:int", "genderId:int",
                "shareHealth:int", "shareLifestyle:int", "shareAccommodation:int", "shareHabitCompletion:int", "shareRecruiters:int",
                "dob:String", "campusName:String", "courseName:String", "contactPermission:int", "departmentName:String",
                "degreeTypeName:String", "studentCategoryName:String", "genderName:String", "habitStartDate:String",
                "courseStartYear:int", "courseLength:int", "deletionDate:String", "qaAdvisor:int", "qaDisabled:int"));
        tables.add("Habit", table(Habit.class, "{\"id\":10,\"name\":\"Walk\",\"visible\":true}",
                "id:int", "userId:int", "categoryId:int", "secondaryUnitId:int", "ratio:double", "unitId:int", "maxUnitValue:int",
                "miniHabitTarget:int", "visible:Boolean", "name:String", "actionTitle:String", "groupTitle:String", "imageUrl:String",
                "createdAt:String", "updatedAt:String", "unitName:String", "unitNamePlural:String", "unitDisplayName:String",
                "unitDisplayNamePlural:String", "secondaryUnitName:String", "secondaryUnitNamePlural:String", "groupId:Integer",
                "serviceId:Integer"));
        JsonObject stored = new JsonObject();
        stored.addProperty("version", 19);
        stored.add("tables", tables);
        // The file is written before the first getDefaultInstance call, so opening finds version
        // 19 and must migrate it up to 22.
        Files.write(file.toPath(), stored.toString().getBytes(StandardCharsets.UTF_8));

        // Opened with the configuration RenleMexApplication set up: version 22 and DatabaseMigration.
        Realm realm = Realm.getDefaultInstance();
        AppConfig config = realm.where(AppConfig.class).findFirst();
        // String fields keep their stored values through the migration.
        assertEquals("help@example.org", config.getSupportEmail());
        assertEquals("2020-03-01", config.getPromotionDate());
        // Step 22 dropped the boolean flags and added them again as int, so they start at 0.
        assertFalse(config.isRequireConsent());
        assertFalse(config.isShowTutorial());
        // User and Habit keep their rows, even though later steps add fields to both classes.
        assertEquals("old@example.org", realm.where(User.class).findFirst().getEmail());
        assertEquals("Walk", realm.where(Habit.class).equalTo("id", 10).findFirst().getName());

        // Step 21's link from User to UserAlert, and step 20's primary key on WellbeingCategory.id.
        final UserAlert alert = new UserAlert();
        alert.setAlertType(1);
        // Both writes run in one transaction, and setting the alert checks that User has a
        // UserAlert link after migration.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm r) {
                r.where(User.class).findFirst().setAlert(alert);
                r.insertOrUpdate(Arrays.asList(new WellbeingCategory(1, "Connect", "#3366ff"), new WellbeingCategory(2, "Give", "#22aa44")));
                // Inserting category 1 a second time must update the row kept under its primary
                // key, so the count below is two, not three.
                r.insertOrUpdate(Arrays.asList(new WellbeingCategory(1, "Connect", "#3366ff")));
            }
        });
        // Closing and reopening checks that the changes were stored, not just held by the open
        // instance.
        realm.close();

        Realm reopened = Realm.getDefaultInstance();
        assertEquals(1, reopened.where(User.class).findFirst().getAlert().getAlertType());
        assertEquals(2, WellbeingCategory.getNumberOfCategories());
        reopened.close();

        // The file is read back as JSON to check what the migration wrote: the version, a primary
        // key named in the WellbeingMenuItem table, and Habit's new description field typed
        // String.
        JsonObject written = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals(22, written.get("version").getAsInt());
        JsonObject writtenTables = written.getAsJsonObject("tables");
        assertEquals("id", writtenTables.getAsJsonObject("WellbeingMenuItem").get("pk").getAsString());
        assertEquals("String", writtenTables.getAsJsonObject("Habit").getAsJsonObject("fields").get("description").getAsString());
        // Steps 2 to 19 did not run again (step 4 would have created Challenge).
        assertFalse(writtenTables.has("Challenge"));
    }
}
