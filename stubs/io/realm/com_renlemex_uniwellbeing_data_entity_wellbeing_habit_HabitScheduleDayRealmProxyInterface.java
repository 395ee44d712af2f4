// Stand-in for Realm (no served Realm runs on a JVM): accessor interface of HabitScheduleDay, declaring the realmGet$/realmSet$ pairs it implements.
package io.realm;

public interface com_renlemex_uniwellbeing_data_entity_wellbeing_habit_HabitScheduleDayRealmProxyInterface {
    String realmGet$createdAt();
    int realmGet$dayTimeId();
    int realmGet$id();
    int realmGet$scheduleId();
    String realmGet$updatedAt();
    int realmGet$weekDayId();
    void realmSet$createdAt(String createdAt);
    void realmSet$dayTimeId(int dayTimeId);
    void realmSet$id(int id);
    void realmSet$scheduleId(int scheduleId);
    void realmSet$updatedAt(String updatedAt);
    void realmSet$weekDayId(int weekDayId);
}
