// Stand-in for Realm (no served Realm runs on a JVM): accessor interface of HabitQuestion, declaring the realmGet$/realmSet$ pairs it implements.
package io.realm;

import java.util.Date;

public interface com_renlemex_uniwellbeing_data_entity_wellbeing_habit_HabitQuestionRealmProxyInterface {
    Date realmGet$createdAt();
    boolean realmGet$favourite();
    Integer realmGet$habitGroupId();
    int realmGet$habitId();
    int realmGet$id();
    String realmGet$name();
    String realmGet$organisationName();
    String realmGet$profileImageUrl();
    int realmGet$qaAdvisor();
    String realmGet$text();
    int realmGet$totalAnswers();
    Date realmGet$updatedAt();
    int realmGet$userId();
    void realmSet$createdAt(Date createdAt);
    void realmSet$favourite(boolean favourite);
    void realmSet$habitGroupId(Integer habitGroupId);
    void realmSet$habitId(int habitId);
    void realmSet$id(int id);
    void realmSet$name(String name);
    void realmSet$organisationName(String organisationName);
    void realmSet$profileImageUrl(String profileImageUrl);
    void realmSet$qaAdvisor(int qaAdvisor);
    void realmSet$text(String text);
    void realmSet$totalAnswers(int totalAnswers);
    void realmSet$updatedAt(Date updatedAt);
    void realmSet$userId(int userId);
}
