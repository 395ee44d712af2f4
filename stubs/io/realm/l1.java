// Stand-in for Realm (no served Realm runs on a JVM): accessor interface of CompletedPod, declaring the realmGet$/realmSet$ pairs it implements.
package io.realm;

public interface l1 {
    int realmGet$completed();
    int realmGet$podId();
    void realmSet$completed(int i);
    void realmSet$podId(int i);
}
