// Stand-in for Realm (no served Realm runs on a JVM): accessor interface of WellbeingMenuItem, declaring the realmGet$/realmSet$ pairs it implements.
package io.realm;

import java.util.Date;

public interface com_renlemex_uniwellbeing_data_entity_wellbeing_WellbeingMenuItemRealmProxyInterface {
    int realmGet$bgImageID();
    Date realmGet$createdAt();
    int realmGet$id();
    String realmGet$imageURL();
    int realmGet$order();
    int realmGet$podcastID();
    int realmGet$sectionOrder();
    String realmGet$sectionTitle();
    String realmGet$subtitle();
    String realmGet$title();
    Date realmGet$updatedAt();
    void realmSet$bgImageID(int bgImageID);
    void realmSet$createdAt(Date createdAt);
    void realmSet$id(int id);
    void realmSet$imageURL(String imageURL);
    void realmSet$order(int order);
    void realmSet$podcastID(int podcastID);
    void realmSet$sectionOrder(int sectionOrder);
    void realmSet$sectionTitle(String sectionTitle);
    void realmSet$subtitle(String subtitle);
    void realmSet$title(String title);
    void realmSet$updatedAt(Date updatedAt);
}
