// Stand-in for Realm (no served Realm runs on a JVM): accessor interface of SupportService, declaring the realmGet$/realmSet$ pairs it implements.
package io.realm;

public interface com_renlemex_uniwellbeing_data_entity_support_SupportServiceRealmProxyInterface {
    String realmGet$dataJson();
    int realmGet$id();
    String realmGet$imageUrl();
    int realmGet$order();
    Integer realmGet$parentId();
    int realmGet$sectionOrder();
    String realmGet$sectionTitle();
    int realmGet$sectionTypeId();
    Integer realmGet$serviceId();
    String realmGet$subtitle();
    String realmGet$title();
    Integer realmGet$typeId();
    String realmGet$typeTitle();
    void realmSet$dataJson(String s);
    void realmSet$id(int i);
    void realmSet$imageUrl(String s);
    void realmSet$order(int i);
    void realmSet$parentId(Integer i);
    void realmSet$sectionOrder(int i);
    void realmSet$sectionTitle(String s);
    void realmSet$sectionTypeId(int i);
    void realmSet$serviceId(Integer i);
    void realmSet$subtitle(String s);
    void realmSet$title(String s);
    void realmSet$typeId(Integer i);
    void realmSet$typeTitle(String s);
}
