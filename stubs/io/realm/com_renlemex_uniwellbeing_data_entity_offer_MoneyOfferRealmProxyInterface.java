// Stand-in for Realm (no served Realm runs on a JVM): accessor interface of MoneyOffer, declaring the realmGet$/realmSet$ pairs it implements.
package io.realm;

import java.util.Date;

public interface com_renlemex_uniwellbeing_data_entity_offer_MoneyOfferRealmProxyInterface {
    int realmGet$active();
    String realmGet$contentJson();
    Date realmGet$createdAt();
    Date realmGet$endDate();
    String realmGet$headerImageUrl();
    int realmGet$id();
    Date realmGet$startDate();
    String realmGet$title();
    Date realmGet$updatedAt();
    void realmSet$active(int i);
    void realmSet$contentJson(String s);
    void realmSet$createdAt(Date date);
    void realmSet$endDate(Date date);
    void realmSet$headerImageUrl(String s);
    void realmSet$id(int i);
    void realmSet$startDate(Date date);
    void realmSet$title(String s);
    void realmSet$updatedAt(Date date);
}
