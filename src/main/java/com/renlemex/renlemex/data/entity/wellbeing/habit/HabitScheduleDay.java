/*
 * Holds one day entry of a habit schedule: its own id, a scheduleId, a weekDayId, a dayTimeId, and
 * createdAt/updatedAt kept as strings. HabitSchedule holds these in its days list. The scheduleId
 * here is a separate plain int, so nothing keeps it matching the schedule whose list contains the
 * entry. Public accessors pass through realmGet$ and realmSet$, so a Realm proxy subclass can
 * redirect them while a plain instance uses the fields.
 */
package com.renlemex.renlemex.data.entity.wellbeing.habit;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_renlemex_uniwellbeing_data_entity_wellbeing_habit_HabitScheduleDayRealmProxyInterface;

public class HabitScheduleDay extends RealmObject implements com_renlemex_uniwellbeing_data_entity_wellbeing_habit_HabitScheduleDayRealmProxyInterface {

    /**
     * id and the three linked ids are ints, so a missing JSON key leaves each at 0 rather than
     * null.
     */
    private int id;

    /**
     * Gson maps the JSON keys scheduleID, weekDayID and dayTimeID onto the three camel-case
     * fields, so renaming a field keeps its key.
     */
    @SerializedName("scheduleID")
    private int scheduleId;

    /**
     * weekDayId and dayTimeId are stored as raw ints with no range check. This class does not
     * interpret them.
     */
    @SerializedName("weekDayID")
    private int weekDayId;

    @SerializedName("dayTimeID")
    private int dayTimeId;

    /**
     * As in HabitSchedule, the timestamps are Strings, so no date parsing happens when Gson reads
     * them.
     */
    private String createdAt;
    private String updatedAt;

    /**
     * A plain new HabitScheduleDay() fails the instanceof test and stays unmanaged with zeros and
     * nulls.
     */
    public HabitScheduleDay() {
        // Realm proxies initialise their state on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Getters read through realmGet$ so that a proxy subclass's stored values are used instead of
     * the fields.
     */
    public int getId() {
        return realmGet$id();
    }

    public int getScheduleId() {
        return realmGet$scheduleId();
    }

    public int getWeekDayId() {
        return realmGet$weekDayId();
    }

    public int getDayTimeId() {
        return realmGet$dayTimeId();
    }

    public String getCreatedAt() {
        return realmGet$createdAt();
    }

    public String getUpdatedAt() {
        return realmGet$updatedAt();
    }

    /**
     * Setters forward to realmSet$. On a managed instance, Realm accepts these writes only inside
     * a write transaction.
     */
    public void setId(int id) {
        realmSet$id(id);
    }

    public void setScheduleId(int scheduleId) {
        realmSet$scheduleId(scheduleId);
    }

    public void setWeekDayId(int weekDayId) {
        realmSet$weekDayId(weekDayId);
    }

    public void setDayTimeId(int dayTimeId) {
        realmSet$dayTimeId(dayTimeId);
    }

    public void setCreatedAt(String createdAt) {
        realmSet$createdAt(createdAt);
    }

    public void setUpdatedAt(String updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    /**
     * On an unmanaged instance these return the fields exactly as stored.
     */
    @Override
    public String realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public int realmGet$dayTimeId() {
        return dayTimeId;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$scheduleId() {
        return scheduleId;
    }

    @Override
    public String realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public int realmGet$weekDayId() {
        return weekDayId;
    }

    /**
     * These are plain assignments with no checks, so any int, including negatives, is kept as
     * given.
     */
    @Override
    public void realmSet$createdAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$dayTimeId(int dayTimeId) {
        this.dayTimeId = dayTimeId;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$scheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    @Override
    public void realmSet$updatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void realmSet$weekDayId(int weekDayId) {
        this.weekDayId = weekDayId;
    }
}
