// Stand-in for Realm (no served Realm runs on a JVM): accessor interface of AppConfig, declaring the realmGet$/realmSet$ pairs it implements.
package io.realm;

public interface com_renlemex_uniwellbeing_data_entity_user_AppConfigRealmProxyInterface {
    int realmGet$id();
    String realmGet$promotionDate();
    int realmGet$requireConsent();
    int realmGet$showTutorial();
    int realmGet$showWellbeingOnboarding();
    String realmGet$supportEmail();
    void realmSet$id(int id);
    void realmSet$promotionDate(String promotionDate);
    void realmSet$requireConsent(int requireConsent);
    void realmSet$showTutorial(int showTutorial);
    void realmSet$showWellbeingOnboarding(int showWellbeingOnboarding);
    void realmSet$supportEmail(String supportEmail);
}
