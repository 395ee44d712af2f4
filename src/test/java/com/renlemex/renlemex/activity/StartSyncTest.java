/*
 * Signs in through the app and records an every-day schedule on the server through the app's own
 * networking. It then closes that activity, launches the app again, reads the local Realm for
 * today's log of the habit, and asks the server, using the stored token, for the user's time zone
 * offset.
 */
package com.renlemex.renlemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlemex.renlemex.AppHarness;
import com.renlemex.renlemex.data.entity.wellbeing.habit.HabitLog;
import com.renlemex.renlemex.fragment.wellbeing.habit.WellbeingHabitScheduleEditorFragment.ScheduleData;
import com.renlemex.renlemex.utils.DateUtil;
import com.renlemex.renlemex.utils.EncryptionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.realm.Realm;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** At start the app sends the device's time zone and takes in the scheduled logs the server holds. */
@RunWith(RobolectricTestRunner.class)
public class StartSyncTest extends AppHarness.WithServer {
    @Test
    public void startSendsTheTimeZoneAndStoresTodaysScheduledLog() throws Exception {
        ActivityController<MainActivity> first = AppHarness.signIn(server, AppHarness.DEMO_EMAIL);
        // A schedule made on another device: every day, any time (day time 4), for the walk habit.
        ArrayList<ScheduleData> everyDay = new ArrayList<>();
        // These are seven entries, one for each week day from 1 to 7, so whatever day the test
        // runs on has a schedule.
        for (int weekDay = 1; weekDay <= 7; weekDay++) {
            everyDay.add(new ScheduleData(weekDay, 4));
        }
        first.get().getNetworking().updateHabitSchedule(3, everyDay, null);
        // The first activity is taken through pause, stop and destroy, so that the next launch is
        // a fresh start that runs the start-up sync.
        first.pause().stop().destroy();

        AppHarness.launch();

        Calendar today = Calendar.getInstance();
        DateUtil.stripTimeFromCalendar(today);
        Realm realm = Realm.getDefaultInstance();
        // The date compared is today with its time stripped, so the stored log date must match it
        // exactly.
        assertTrue(realm.where(HabitLog.class).equalTo("habitId", 3).equalTo("date", today.getTime()).findAllAsync().size() > 0);
        realm.close();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(first.get());
        // The token is stored encrypted, so it is decrypted with the same key name and IV entry
        // the app uses before it is sent in the AuthToken header.
        String token = EncryptionUtils.decryptAuthToken(prefs.getString("_authToken", ""), "tokenKey", "_encryptionIv", prefs);
        HttpURLConnection me = (HttpURLConnection) new URL(server.baseUrl() + "user/getMe").openConnection();
        me.setRequestProperty("AuthToken", token);
        try (InputStreamReader reader = new InputStreamReader(me.getInputStream(), "UTF-8")) {
            JsonObject user = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("user");
            String offset = new SimpleDateFormat("Z").format(new Date());
            // SimpleDateFormat's Z pattern gives an offset such as +0100; putting a colon after
            // the sign and hours gives +01:00, the form the server must hold.
            assertEquals(offset.substring(0, 3) + ":" + offset.substring(3), user.get("tz").getAsString());
        }
    }
}
