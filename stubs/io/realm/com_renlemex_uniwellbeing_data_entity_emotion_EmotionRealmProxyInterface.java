// Stand-in for Realm (no served Realm runs on a JVM): accessor interface of Emotion, declaring the realmGet$/realmSet$ pairs it implements.
package io.realm;

import java.util.Date;

public interface com_renlemex_uniwellbeing_data_entity_emotion_EmotionRealmProxyInterface {
    Date realmGet$createdAt();
    int realmGet$id();
    int realmGet$imageId();
    String realmGet$imageUrl();
    String realmGet$info();
    String realmGet$name();
    int realmGet$order();
    Date realmGet$updatedAt();
    void realmSet$createdAt(Date createdAt);
    void realmSet$id(int id);
    void realmSet$imageId(int imageId);
    void realmSet$imageUrl(String imageUrl);
    void realmSet$info(String info);
    void realmSet$name(String name);
    void realmSet$order(int order);
    void realmSet$updatedAt(Date updatedAt);
}
