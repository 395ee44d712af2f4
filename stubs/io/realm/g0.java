// Stand-in for Realm (no served Realm runs on a JVM): short name g0 for RealmObjectSchema; field edits apply to the stored rows.
package io.realm;

import java.util.Map;

public class g0 {
    final String name;
    private final Store.Table table;

    g0(String name, Store.Table table) {
        this.name = name;
        this.table = table;
    }

    public g0 a(String field, Class<?> type, h... attributes) {
        return add(field, type.getSimpleName(), type.isPrimitive() ? (type == boolean.class ? (Object) false : (Object) 0) : null, attributes.length > 0);
    }

    public g0 a(String field, g0 target) {
        return add(field, "object:" + target.name, null, false);
    }

    public g0 d(String field) {
        table.fields.remove(field);
        if (field.equals(table.pk)) {
            table.pk = null;
        }
        for (Map<String, Object> row : table.rows) {
            row.remove(field);
        }
        return this;
    }

    private g0 add(String field, String type, Object value, boolean primaryKey) {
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
