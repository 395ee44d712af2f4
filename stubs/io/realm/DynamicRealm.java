// Stand-in for Realm (no served Realm runs on a JVM): io.realm.DynamicRealm, the stored database as seen by a migration.
package io.realm;

public class DynamicRealm {
    private final Store store;

    DynamicRealm(Store store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }
}
