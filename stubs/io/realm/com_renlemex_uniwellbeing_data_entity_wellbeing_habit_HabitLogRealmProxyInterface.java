// Stand-in for Realm (no served Realm runs on a JVM): accessor interface of HabitLog, declaring the realmGet$/realmSet$ pairs it implements.
package io.realm;

import java.util.Date;

public interface com_renlemex_uniwellbeing_data_entity_wellbeing_habit_HabitLogRealmProxyInterface {
    Date realmGet$completedAt();
    Date realmGet$createdAt();
    Date realmGet$date();
    int realmGet$habitId();
    int realmGet$id();
    String realmGet$scheduleAfter();
    int realmGet$scheduled();
    int realmGet$scheduledDayTime();
    int realmGet$units();
    Date realmGet$updatedAt();
    int realmGet$userId();
    void realmSet$completedAt(Date completedAt);
    void realmSet$createdAt(Date createdAt);
    void realmSet$date(Date date);
    void realmSet$habitId(int habitId);
    void realmSet$id(int id);
    void realmSet$scheduleAfter(String scheduleAfter);
    void realmSet$scheduled(int scheduled);
    void realmSet$scheduledDayTime(int scheduledDayTime);
    void realmSet$units(int units);
    void realmSet$updatedAt(Date updatedAt);
    void realmSet$userId(int userId);
}
