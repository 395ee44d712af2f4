// Stand-in for Realm (no served Realm runs on a JVM): accessor interface of EmotionLog, declaring the realmGet$/realmSet$ pairs it implements.
package io.realm;

import java.util.Date;

public interface com_renlemex_uniwellbeing_data_entity_emotion_EmotionLogRealmProxyInterface {
    Date realmGet$createdAt();
    int realmGet$emotionId();
    int realmGet$id();
    String realmGet$imageUrl();
    String realmGet$name();
    String realmGet$note();
    Date realmGet$updatedAt();
    int realmGet$userId();
    void realmSet$createdAt(Date createdAt);
    void realmSet$emotionId(int emotionId);
    void realmSet$id(int id);
    void realmSet$imageUrl(String imageUrl);
    void realmSet$name(String name);
    void realmSet$note(String note);
    void realmSet$updatedAt(Date updatedAt);
    void realmSet$userId(int userId);
}
