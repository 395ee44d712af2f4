// Stand-in for Realm (no served Realm runs on a JVM): io.realm.RealmMigration, called with the stored schema version.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
