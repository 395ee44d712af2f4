// Stand-in for Realm (no served Realm runs on a JVM): accessor interface of FeedPost, declaring the realmGet$/realmSet$ pairs it implements.
package io.realm;

import java.util.Date;

public interface com_renlemex_uniwellbeing_data_entity_feed_FeedPostRealmProxyInterface {
    String realmGet$actionTitle();
    Date realmGet$createdAt();
    String realmGet$description();
    Date realmGet$endDate();
    boolean realmGet$favourited();
    String realmGet$iconImageUrl();
    int realmGet$id();
    int realmGet$imageHeight();
    Integer realmGet$imageServiceId();
    String realmGet$imageUrl();
    int realmGet$imageWidth();
    String realmGet$itemType();
    RealmList realmGet$logs();
    Integer realmGet$serviceId();
    int realmGet$sponsored();
    double realmGet$timestamp();
    String realmGet$title();
    String realmGet$videoUrl();
    void realmSet$actionTitle(String actionTitle);
    void realmSet$createdAt(Date createdAt);
    void realmSet$description(String description);
    void realmSet$endDate(Date endDate);
    void realmSet$favourited(boolean favourited);
    void realmSet$iconImageUrl(String iconImageUrl);
    void realmSet$id(int id);
    void realmSet$imageHeight(int imageHeight);
    void realmSet$imageServiceId(Integer imageServiceId);
    void realmSet$imageUrl(String imageUrl);
    void realmSet$imageWidth(int imageWidth);
    void realmSet$itemType(String itemType);
    void realmSet$logs(RealmList logs);
    void realmSet$serviceId(Integer serviceId);
    void realmSet$sponsored(int sponsored);
    void realmSet$timestamp(double timestamp);
    void realmSet$title(String title);
    void realmSet$videoUrl(String videoUrl);
}
