/*
 * Holds one schedule for a habit and a user. It keeps a reminder string and an after string for
 * each of four periods (anytime, morning, afternoon and evening), a RealmList of HabitScheduleDay
 * entries, and createdAt/updatedAt as strings rather than Dates. Gson reads it from JSON and Realm
 * stores it. Public accessors go through realmGet$ and realmSet$, so a Realm proxy subclass can
 * redirect them. The no-argument constructor serves Gson and Realm, and the three-id constructor
 * builds a schedule in code.
 */
package com.renlemex.renlemex.data.entity.wellbeing.habit;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_renlemex_uniwellbeing_data_entity_wellbeing_habit_HabitScheduleRealmProxyInterface;

public class HabitSchedule extends RealmObject implements com_renlemex_uniwellbeing_data_entity_wellbeing_habit_HabitScheduleRealmProxyInterface {

    /**
     * id, habitId and userId are ints, so a missing JSON key leaves each at 0.
     */
    private int id;

    @SerializedName("habitID")
    private int habitId;

    @SerializedName("userID")
    private int userId;

    /**
     * The eight reminder and after values are kept as text with no parsing or validation here, so
     * their format is whatever the JSON or the caller supplied, and null is stored as given.
     */
    private String anytimeReminder;
    private String anytimeAfter;
    private String morningReminder;
    private String morningAfter;
    private String afternoonReminder;
    private String afternoonAfter;
    private String eveningReminder;
    private String eveningAfter;
    /**
     * This field has no initializer, so on a plain instance getDays returns null until setDays is
     * called or Gson fills it.
     */
    private RealmList<HabitScheduleDay> days;
    /**
     * Because these are Strings, no date parsing happens when Gson reads them, and they cannot be
     * passed where a Date is expected.
     */
    private String createdAt;
    private String updatedAt;

    /**
     * A plain new HabitSchedule() fails the instanceof test and stays unmanaged with every field
     * null or 0.
     */
    public HabitSchedule() {
        // Realm proxies initialise their state on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The context is injected first so that, on a proxy, the realmSet$ calls that follow run on an
     * initialised object. For example, new HabitSchedule(5, 12, 3) gives id 5, habitId 12 and
     * userId 3, and leaves the reminders, days and timestamps null.
     */
    public HabitSchedule(int id, int habitId, int userId) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Values go through realmSet$ rather than the fields, so a proxy subclass's overrides
        // receive them.
        realmSet$id(id);
        realmSet$habitId(habitId);
        realmSet$userId(userId);
    }

    /**
     * Getters read through realmGet$, so a proxy supplies stored values in place of the fields.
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

    public String getAnytimeReminder() {
        return realmGet$anytimeReminder();
    }

    public String getAnytimeAfter() {
        return realmGet$anytimeAfter();
    }

    public String getMorningReminder() {
        return realmGet$morningReminder();
    }

    public String getMorningAfter() {
        return realmGet$morningAfter();
    }

    public String getAfternoonReminder() {
        return realmGet$afternoonReminder();
    }

    public String getAfternoonAfter() {
        return realmGet$afternoonAfter();
    }

    public String getEveningReminder() {
        return realmGet$eveningReminder();
    }

    public String getEveningAfter() {
        return realmGet$eveningAfter();
    }

    /**
     * The typed list comes from realmGet$days, which returns the raw RealmList, so the element type is
     * not checked on the way out.
     */
    public RealmList<HabitScheduleDay> getDays() {
        return realmGet$days();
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

    public void setHabitId(int habitId) {
        realmSet$habitId(habitId);
    }

    public void setUserId(int userId) {
        realmSet$userId(userId);
    }

    public void setAnytimeReminder(String anytimeReminder) {
        realmSet$anytimeReminder(anytimeReminder);
    }

    public void setAnytimeAfter(String anytimeAfter) {
        realmSet$anytimeAfter(anytimeAfter);
    }

    public void setMorningReminder(String morningReminder) {
        realmSet$morningReminder(morningReminder);
    }

    public void setMorningAfter(String morningAfter) {
        realmSet$morningAfter(morningAfter);
    }

    public void setAfternoonReminder(String afternoonReminder) {
        realmSet$afternoonReminder(afternoonReminder);
    }

    public void setAfternoonAfter(String afternoonAfter) {
        realmSet$afternoonAfter(afternoonAfter);
    }

    public void setEveningReminder(String eveningReminder) {
        realmSet$eveningReminder(eveningReminder);
    }

    public void setEveningAfter(String eveningAfter) {
        realmSet$eveningAfter(eveningAfter);
    }

    /**
     * On an unmanaged instance realmSet$days keeps the caller's list itself, so later changes to
     * that list show through getDays.
     */
    public void setDays(RealmList<HabitScheduleDay> days) {
        realmSet$days(days);
    }

    public void setCreatedAt(String createdAt) {
        realmSet$createdAt(createdAt);
    }

    public void setUpdatedAt(String updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    /**
     * On an unmanaged instance these return the fields exactly as stored, including null.
     */
    @Override
    public String realmGet$afternoonAfter() {
        return afternoonAfter;
    }

    @Override
    public String realmGet$afternoonReminder() {
        return afternoonReminder;
    }

    @Override
    public String realmGet$anytimeAfter() {
        return anytimeAfter;
    }

    @Override
    public String realmGet$anytimeReminder() {
        return anytimeReminder;
    }

    @Override
    public String realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public RealmList realmGet$days() {
        return days;
    }

    @Override
    public String realmGet$eveningAfter() {
        return eveningAfter;
    }

    @Override
    public String realmGet$eveningReminder() {
        return eveningReminder;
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
    public String realmGet$morningAfter() {
        return morningAfter;
    }

    @Override
    public String realmGet$morningReminder() {
        return morningReminder;
    }

    @Override
    public String realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public int realmGet$userId() {
        return userId;
    }

    /**
     * These are plain assignments with no checks, so null clears a reminder, an after value or a
     * timestamp.
     */
    @Override
    public void realmSet$afternoonAfter(String afternoonAfter) {
        this.afternoonAfter = afternoonAfter;
    }

    @Override
    public void realmSet$afternoonReminder(String afternoonReminder) {
        this.afternoonReminder = afternoonReminder;
    }

    @Override
    public void realmSet$anytimeAfter(String anytimeAfter) {
        this.anytimeAfter = anytimeAfter;
    }

    @Override
    public void realmSet$anytimeReminder(String anytimeReminder) {
        this.anytimeReminder = anytimeReminder;
    }

    @Override
    public void realmSet$createdAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * The parameter is a raw RealmList, so a list of any element type compiles here. Only setDays
     * limits it to HabitScheduleDay.
     */
    @Override
    public void realmSet$days(RealmList days) {
        this.days = days;
    }

    @Override
    public void realmSet$eveningAfter(String eveningAfter) {
        this.eveningAfter = eveningAfter;
    }

    @Override
    public void realmSet$eveningReminder(String eveningReminder) {
        this.eveningReminder = eveningReminder;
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
    public void realmSet$morningAfter(String morningAfter) {
        this.morningAfter = morningAfter;
    }

    @Override
    public void realmSet$morningReminder(String morningReminder) {
        this.morningReminder = morningReminder;
    }

    @Override
    public void realmSet$updatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void realmSet$userId(int userId) {
        this.userId = userId;
    }
}
