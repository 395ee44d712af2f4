/*
 * Holds one habit log record that ties a habitId and a userId to dates, a units count and schedule
 * fields. Gson reads it from JSON and Realm stores it. Every public getter and setter goes through
 * the matching realmGet$ or realmSet$ method. On a plain instance those methods read or write a
 * private field, and a Realm proxy subclass can override them to use stored data instead. No field
 * is derived from another, so date, completedAt, createdAt and updatedAt are each set on their
 * own.
 */
package com.renlemex.renlemex.data.entity.wellbeing.habit;

import com.google.gson.annotations.SerializedName;

import io.realm.com_renlemex_uniwellbeing_data_entity_wellbeing_habit_HabitLogRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class HabitLog extends RealmObject implements com_renlemex_uniwellbeing_data_entity_wellbeing_habit_HabitLogRealmProxyInterface {

    /**
     * id, habitId and userId are ints, so a missing JSON key leaves each at 0 rather than null.
     */
    private int id;

    /**
     * Gson maps habitID to this field and userID to userId; renaming either Java field keeps the
     * same JSON keys.
     */
    @SerializedName("habitID")
    private int habitId;

    @SerializedName("userID")
    private int userId;

    /**
     * date and completedAt are separate Dates and either may be null. Nothing sets completedAt
     * when date is set, or checks their order.
     */
    private Date date;
    private Date completedAt;
    /**
     * units, scheduled and scheduledDayTime have no range checks, so negative values pass through
     * as given. scheduleAfter is kept as text with no parsing here.
     */
    private int units;
    private int scheduled;
    private int scheduledDayTime;
    private String scheduleAfter;

    private Date createdAt;
    private Date updatedAt;

    /**
     * A plain new HabitLog() fails the instanceof test, so it stays unmanaged, with null dates and
     * zero ints until set.
     */
    public HabitLog() {
        // Realm proxies initialise their state on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reading through realmGet$ rather than the field lets a proxy subclass supply the stored
     * value.
     */
    public int getId() {
        return realmGet$id();
    }

    public int getHabitId() {
        return realmGet$habitId();
    }

    public int getUserId() {
        return realmGet$userId();
    }

    public Date getDate() {
        return realmGet$date();
    }

    public Date getCompletedAt() {
        return realmGet$completedAt();
    }

    public int getUnits() {
        return realmGet$units();
    }

    public int getScheduled() {
        return realmGet$scheduled();
    }

    public int getScheduledDayTime() {
        return realmGet$scheduledDayTime();
    }

    public String getScheduleAfter() {
        return realmGet$scheduleAfter();
    }

    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    /**
     * Every field has a public setter, so a log can be built in code before Realm stores it. On a
     * managed instance, Realm accepts these writes only inside a write transaction.
     */
    public void setId(int id) {
        realmSet$id(id);
    }

    public void setHabitId(int habitId) {
        realmSet$habitId(habitId);
    }

    public void setUserId(int userId) {
        realmSet$userId(userId);
    }

    public void setDate(Date date) {
        realmSet$date(date);
    }

    public void setCompletedAt(Date completedAt) {
        realmSet$completedAt(completedAt);
    }

    public void setUnits(int units) {
        realmSet$units(units);
    }

    public void setScheduled(int scheduled) {
        realmSet$scheduled(scheduled);
    }

    public void setScheduledDayTime(int scheduledDayTime) {
        realmSet$scheduledDayTime(scheduledDayTime);
    }

    public void setScheduleAfter(String scheduleAfter) {
        realmSet$scheduleAfter(scheduleAfter);
    }

    public void setCreatedAt(Date createdAt) {
        realmSet$createdAt(createdAt);
    }

    public void setUpdatedAt(Date updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    /**
     * On an unmanaged instance these hand back the field references, so a returned Date is the
     * same object that was set.
     */
    @Override
    public Date realmGet$completedAt() {
        return completedAt;
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public Date realmGet$date() {
        return date;
    }

    @Override
    public int realmGet$habitId() {
        return habitId;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$scheduleAfter() {
        return scheduleAfter;
    }

    @Override
    public int realmGet$scheduled() {
        return scheduled;
    }

    @Override
    public int realmGet$scheduledDayTime() {
        return scheduledDayTime;
    }

    @Override
    public int realmGet$units() {
        return units;
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public int realmGet$userId() {
        return userId;
    }

    /**
     * These are plain assignments with no checks, so null clears a date or scheduleAfter.
     */
    @Override
    public void realmSet$completedAt(Date completedAt) {
        this.completedAt = completedAt;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$date(Date date) {
        this.date = date;
    }

    @Override
    public void realmSet$habitId(int habitId) {
        this.habitId = habitId;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$scheduleAfter(String scheduleAfter) {
        this.scheduleAfter = scheduleAfter;
    }

    @Override
    public void realmSet$scheduled(int scheduled) {
        this.scheduled = scheduled;
    }

    @Override
    public void realmSet$scheduledDayTime(int scheduledDayTime) {
        this.scheduledDayTime = scheduledDayTime;
    }

    @Override
    public void realmSet$units(int units) {
        this.units = units;
    }

    @Override
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void realmSet$userId(int userId) {
        this.userId = userId;
    }
}
