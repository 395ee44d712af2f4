// Stand-in for Realm (no served Realm runs on a JVM): accessor interface of HabitCompletionStatistics, declaring the realmGet$/realmSet$ pairs it implements.
package io.realm;

public interface com_renlemex_uniwellbeing_data_entity_wellbeing_habit_HabitCompletionStatisticsRealmProxyInterface {
    int realmGet$habitId();
    int realmGet$today();
    int realmGet$total();
    int realmGet$user();
    void realmSet$habitId(int habitId);
    void realmSet$today(int today);
    void realmSet$total(int total);
    void realmSet$user(int user);
}
