/*
 * Keeps a static, detached copy of the stored User loaded from Realm, with its alerts attached by
 * alert type. replaceUser writes a user and its alerts back, saves the next-email timestamp to
 * default SharedPreferences and clears the cache so the next getUser reloads.
 * replaceRegistrationData bulk-writes a registration payload into a Realm the caller provides.
 * getNextEmailDate reads the saved timestamp back.
 */
package com.renlemex.renlemex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renlemex.renlemex.data.entity.user.User;
import com.renlemex.renlemex.data.entity.user.UserAlert;
import com.renlemex.renlemex.data.network.json.onboarding.UserRegistrationResponse;

import io.realm.RealmResults;
import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UserUtil {

    public static final String INTENT_USER_DID_UPDATE = "com.renlemex.USER_DID_CHANGE";

    /**
     * A null value means not loaded yet or invalidated; getUser refills it on the next call.
     */
    private static User user;

    /**
     * The saved string is read as "yyyy-MM-dd HH:mm:ss" in UTC and returned as epoch millis. If
     * the key is missing, the value is null or parsing fails, the current time is returned
     * instead.
     */
    public static long getNextEmailDate(Context cx){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cx);
        if(prefs.contains("_userNextEmailDate")){
            String next = prefs.getString("_userNextEmailDate", null);
            if(next != null){
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date date = sdf.parse(next);
                    if (date != null) {
                        DateUtil.convertMillisToTimeZone(date.getTime(), TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
                        return date.getTime();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return System.currentTimeMillis();
    }

    public static User getUser(){
        return getUser(false);
    }
    /**
     * copyFromRealm detaches the user and alerts so they stay usable after the Realm is closed
     * below. Type 1 alerts fill setAlert and type 2 fill setQaAlert; if several share a type, the
     * last one wins. If no user is stored, the cache stays null and every call queries again.
     */
    public static User getUser(boolean forceRefresh){
        if(user == null || forceRefresh){
            Realm r = Realm.getDefaultInstance();
            user = r.where(User.class).findFirst();
            if(user != null && user.isValid()){
                user = r.copyFromRealm(user);
                RealmResults<UserAlert> alerts = r.where(UserAlert.class).findAll();
                for(int iii = 0; iii < alerts.size(); iii++){
                    if(alerts.get(iii).getAlertType() == 1){
                        user.setAlert(r.copyFromRealm(alerts.get(iii)));
                    } else if(alerts.get(iii).getAlertType() == 2){
                        user.setQaAlert(r.copyFromRealm(alerts.get(iii)));
                    }
                }
            }
            r.close();
        }
        return user;
    }

    public static void invalidateUser(){
        user = null;
    }

    /*
     * Data Methods
     */
    public static void replaceRegistrationData(Realm r, UserRegistrationResponse.UserRegistrationData data){
        ArrayList habits = new ArrayList<>();
        if(data.getHabits() != null) {
            habits.addAll(Arrays.asList(data.getHabits()));
        }
        if(data.getLogHabits() != null) {
            habits.addAll(Arrays.asList(data.getLogHabits()));
        }
        if(data.getScheduleHabits() != null) {
            habits.addAll(Arrays.asList(data.getScheduleHabits()));
        }
        if(habits.size() > 0) {
            r.insertOrUpdate(habits);
        }
        if(data.getLogs() != null){
            r.insertOrUpdate(Arrays.asList(data.getLogs()));
        }
        if(data.getServices() != null) {
            r.insertOrUpdate(Arrays.asList(data.getServices()));
        }
        if(data.getSchedule() != null) {
            r.insertOrUpdate(Arrays.asList(data.getSchedule()));
        }
        if(data.getConfig() != null){
            r.insertOrUpdate(data.getConfig());
        }
        if(data.getWellbeingCategories() != null){
            r.insertOrUpdate(Arrays.asList(data.getWellbeingCategories()));
        }
    }

    /*
     * User Methods
     */
    public static boolean replaceUser(Context cx, Realm r, User user){
        boolean success = false;
        if(user != null) {
            if (r != null) {
                r.insertOrUpdate(user);

                // All stored alerts are removed first so alerts the new user no longer has do not
                // linger. The types 1 and 2 set below match what getUser looks for.
                r.where(UserAlert.class).findAll().deleteAllFromRealm();
                if(user.getAlert() != null){
                    user.getAlert().setAlertType(1);
                    r.insertOrUpdate(user.getAlert());
                }
                if(user.getQaAlert() != null){
                    user.getQaAlert().setAlertType(2);
                    r.insertOrUpdate(user.getQaAlert());
                }

                success = true;
            }

            if(user.getNextEmail() != null){
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cx);
                prefs.edit()
                        .putString("_userNextEmailDate", user.getNextEmail())
                        .apply();
            }

            // The cache is cleared so the next getUser reads the object just written.
            invalidateUser();
        }
        return success;
    }
}
