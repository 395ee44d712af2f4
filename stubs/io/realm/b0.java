// Stand-in for Realm (no served Realm runs on a JVM): short name b0 for RealmMigration, called with the stored schema version.
package io.realm;

public interface b0 {
    void migrate(f_2 realm, long oldVersion, long newVersion);
}
