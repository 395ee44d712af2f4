// Stand-in for Realm (no served Realm runs on a JVM): short name z for RealmConfiguration, with its builder a_2.
package io.realm;

import java.io.File;

public class z {
    final File file;
    final long version;
    final b0 migration;

    z(File file, long version, b0 migration) {
        this.file = file;
        this.version = version;
        this.migration = migration;
    }

    public static class a_2 {
        private String name = "default.realm";
        private long version;
        private b0 migration;

        public a_2 a(String name) {
            this.name = name;
            return this;
        }

        public a_2 a(long version) {
            this.version = version;
            return this;
        }

        public a_2 a(b0 migration) {
            this.migration = migration;
            return this;
        }

        public z a() {
            return new z(new File(Realm.context.getFilesDir(), name), version, migration);
        }
    }
}
