// Stand-in for Realm (no served Realm runs on a JVM): accessor interface of HabitSchedule, declaring the realmGet$/realmSet$ pairs it implements.
package io.realm;

public interface com_renlemex_uniwellbeing_data_entity_wellbeing_habit_HabitScheduleRealmProxyInterface {
    String realmGet$afternoonAfter();
    String realmGet$afternoonReminder();
    String realmGet$anytimeAfter();
    String realmGet$anytimeReminder();
    String realmGet$createdAt();
    RealmList realmGet$days();
    String realmGet$eveningAfter();
    String realmGet$eveningReminder();
    int realmGet$habitId();
    int realmGet$id();
    String realmGet$morningAfter();
    String realmGet$morningReminder();
    String realmGet$updatedAt();
    int realmGet$userId();
    void realmSet$afternoonAfter(String afternoonAfter);
    void realmSet$afternoonReminder(String afternoonReminder);
    void realmSet$anytimeAfter(String anytimeAfter);
    void realmSet$anytimeReminder(String anytimeReminder);
    void realmSet$createdAt(String createdAt);
    void realmSet$days(RealmList days);
    void realmSet$eveningAfter(String eveningAfter);
    void realmSet$eveningReminder(String eveningReminder);
    void realmSet$habitId(int habitId);
    void realmSet$id(int id);
    void realmSet$morningAfter(String morningAfter);
    void realmSet$morningReminder(String morningReminder);
    void realmSet$updatedAt(String updatedAt);
    void realmSet$userId(int userId);
}
