// Stand-in for Realm (no served Realm runs on a JVM): io.realm.RealmSchema, the stored classes a migration creates and gets.
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class RealmSchema {
    private final Store store;

    RealmSchema(Store store) {
        this.store = store;
    }

    public RealmObjectSchema create(String className) {
        Store.Table table = new Store.Table();
        table.fields = new LinkedHashMap<>();
        table.rows = new ArrayList<>();
        store.tables.put(className, table);
        return new RealmObjectSchema(className, table);
    }

    public RealmObjectSchema get(String className) {
        Store.Table table = store.tables.get(className);
        return table == null ? null : new RealmObjectSchema(className, table);
    }
}
