// Stand-in for Realm (no served Realm runs on a JVM): accessor interface of HabitAnswer, declaring the realmGet$/realmSet$ pairs it implements.
package io.realm;

import java.util.Date;

public interface com_renlemex_uniwellbeing_data_entity_wellbeing_habit_HabitAnswerRealmProxyInterface {
    Date realmGet$createdAt();
    int realmGet$id();
    String realmGet$name();
    String realmGet$organisationName();
    String realmGet$profileImageUrl();
    int realmGet$qaAdvisor();
    int realmGet$questionId();
    String realmGet$text();
    int realmGet$totalLikes();
    Date realmGet$updatedAt();
    int realmGet$userId();
    int realmGet$userLiked();
    void realmSet$createdAt(Date createdAt);
    void realmSet$id(int id);
    void realmSet$name(String name);
    void realmSet$organisationName(String organisationName);
    void realmSet$profileImageUrl(String profileImageUrl);
    void realmSet$qaAdvisor(int qaAdvisor);
    void realmSet$questionId(int questionId);
    void realmSet$text(String text);
    void realmSet$totalLikes(int totalLikes);
    void realmSet$updatedAt(Date updatedAt);
    void realmSet$userId(int userId);
    void realmSet$userLiked(int userLiked);
}
