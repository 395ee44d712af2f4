// Stand-in for Realm (no served Realm runs on a JVM): accessor interface of UserAlert, declaring the realmGet$/realmSet$ pairs it implements.
package io.realm;

public interface com_renlemex_uniwellbeing_data_entity_user_UserAlertRealmProxyInterface {
    int realmGet$alertType();
    void realmSet$alertType(int alertType);
    String realmGet$type();
    void realmSet$type(String type);
    String realmGet$message();
    void realmSet$message(String message);
    String realmGet$title();
    void realmSet$title(String title);
    String realmGet$color();
    void realmSet$color(String color);
}
