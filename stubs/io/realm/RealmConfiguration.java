// Stand-in for Realm (no served Realm runs on a JVM): io.realm.RealmConfiguration, with its Builder.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final File file;
    final long version;
    final RealmMigration migration;

    RealmConfiguration(File file, long version, RealmMigration migration) {
        this.file = file;
        this.version = version;
        this.migration = migration;
    }

    public static class Builder {
        private String name = "default.realm";
        private long version;
        private RealmMigration migration;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long version) {
            this.version = version;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            // Realm throws IllegalStateException from the Builder's constructor when init was not
            // called. Here build fails with a NullPointerException instead.
            return new RealmConfiguration(new File(Realm.context.getFilesDir(), name), version, migration);
        }
    }
}
