// Stand-in for Realm (no served Realm runs on a JVM): short name f_2 for DynamicRealm, the stored database as seen by a migration.
package io.realm;

public class f_2 {
    private final Store store;

    f_2(Store store) {
        this.store = store;
    }

    public RealmSchema s() {
        return new RealmSchema(store);
    }
}
