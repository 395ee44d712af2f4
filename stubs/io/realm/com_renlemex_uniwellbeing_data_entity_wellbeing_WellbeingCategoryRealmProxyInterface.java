// Stand-in for Realm (no served Realm runs on a JVM): accessor interface of WellbeingCategory, declaring the realmGet$/realmSet$ pairs it implements.
package io.realm;

import java.util.Date;

public interface com_renlemex_uniwellbeing_data_entity_wellbeing_WellbeingCategoryRealmProxyInterface {
    String realmGet$accessibilityColor();
    String realmGet$accessibilityDarkColor();
    String realmGet$color();
    Date realmGet$createdAt();
    String realmGet$darkColor();
    int realmGet$id();
    String realmGet$name();
    int realmGet$order();
    Date realmGet$updatedAt();
    void realmSet$accessibilityColor(String accessibilityColor);
    void realmSet$accessibilityDarkColor(String accessibilityDarkColor);
    void realmSet$color(String color);
    void realmSet$createdAt(Date createdAt);
    void realmSet$darkColor(String darkColor);
    void realmSet$id(int id);
    void realmSet$name(String name);
    void realmSet$order(int order);
    void realmSet$updatedAt(Date updatedAt);
}
