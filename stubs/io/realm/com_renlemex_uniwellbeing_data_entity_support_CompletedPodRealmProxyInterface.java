// Stand-in for Realm (no served Realm runs on a JVM): accessor interface of CompletedPod, declaring the realmGet$/realmSet$ pairs it implements.
package io.realm;

public interface com_renlemex_uniwellbeing_data_entity_support_CompletedPodRealmProxyInterface {
    int realmGet$completed();
    int realmGet$podId();
    void realmSet$completed(int i);
    void realmSet$podId(int i);
}
