// Stand-in for Realm (no served Realm runs on a JVM): io.realm.RealmObjectSchema; field edits apply to the stored rows.
package io.realm;

import java.util.Map;

public class RealmObjectSchema {
    final String name;
    private final Store.Table table;

    RealmObjectSchema(String name, Store.Table table) {
        this.name = name;
        this.table = table;
    }

    public RealmObjectSchema addField(String field, Class<?> type, FieldAttribute... attributes) {
        return add(field, type.getSimpleName(), type.isPrimitive() ? (type == boolean.class ? (Object) false : (Object) 0) : null, attributes.length > 0);
    }

    public RealmObjectSchema addRealmObjectField(String field, RealmObjectSchema target) {
        return add(field, "object:" + target.name, null, false);
    }

    public RealmObjectSchema removeField(String field) {
        table.fields.remove(field);
        if (field.equals(table.pk)) {
            table.pk = null;
        }
        for (Map<String, Object> row : table.rows) {
            row.remove(field);
        }
        return this;
    }

    /**
     * Realm throws when the field name already exists in the class. This overwrites its type and
     * resets that field in every stored row.
     */
    private RealmObjectSchema add(String field, String type, Object value, boolean primaryKey) {
        table.fields.put(field, type);
        if (primaryKey) {
            table.pk = field;
        }
        for (Map<String, Object> row : table.rows) {
            row.put(field, value);
        }
        return this;
    }
}
