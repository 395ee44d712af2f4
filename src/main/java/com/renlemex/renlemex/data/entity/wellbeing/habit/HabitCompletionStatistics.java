/*
 * Holds a set of completion counts for one habit. Gson fills it from JSON and Realm stores it.
 * Public accessors pass through realmGet$ and realmSet$, so a Realm proxy subclass can redirect
 * them to stored data, while a plain instance keeps the values in its four int fields.
 */
package com.renlemex.renlemex.data.entity.wellbeing.habit;

import com.google.gson.annotations.SerializedName;

import io.realm.com_renlemex_uniwellbeing_data_entity_wellbeing_habit_HabitCompletionStatisticsRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class HabitCompletionStatistics extends RealmObject implements com_renlemex_uniwellbeing_data_entity_wellbeing_habit_HabitCompletionStatisticsRealmProxyInterface {

    /**
     * Gson maps this field to the JSON key habitID. A missing key leaves it at 0, which cannot be
     * told apart from a real 0.
     */
    @SerializedName("habitID")
    private int habitId;

    /**
     * today, total and user are independent counters. Nothing here checks that today stays within
     * total or that any of them is non-negative.
     */
    private int today;
    private int total;
    private int user;

    /**
     * On a plain new instance the instanceof test fails, so all four counters start at 0 and stay
     * unmanaged.
     */
    public HabitCompletionStatistics() {
        // Realm proxies initialise their state on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getHabitId() {
        return realmGet$habitId();
    }

    public int getToday() {
        return realmGet$today();
    }

    public int getTotal() {
        return realmGet$total();
    }

    public int getUser() {
        return realmGet$user();
    }

    public void setHabitId(int habitId) {
        realmSet$habitId(habitId);
    }

    public void setToday(int today) {
        realmSet$today(today);
    }

    public void setTotal(int total) {
        realmSet$total(total);
    }

    public void setUser(int user) {
        realmSet$user(user);
    }

    @Override
    public int realmGet$habitId() {
        return habitId;
    }

    @Override
    public int realmGet$today() {
        return today;
    }

    @Override
    public int realmGet$total() {
        return total;
    }

    @Override
    public int realmGet$user() {
        return user;
    }

    @Override
    public void realmSet$habitId(int habitId) {
        this.habitId = habitId;
    }

    @Override
    public void realmSet$today(int today) {
        this.today = today;
    }

    @Override
    public void realmSet$total(int total) {
        this.total = total;
    }

    @Override
    public void realmSet$user(int user) {
        this.user = user;
    }
}
