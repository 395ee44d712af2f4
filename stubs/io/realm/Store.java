// Stand-in for Realm (no served Realm runs on a JVM): the store behind one database file, kept as JSON (schema, version, rows per class).
package io.realm;

import android.os.Handler;

import com.google.gson.Gson;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    private static final Map<String, Store> OPEN = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new HashMap<>();
    private static final List<String> VALUE_TYPES = Arrays.asList("int", "long", "short", "byte", "double", "float",
            "boolean", "Integer", "Long", "Short", "Byte", "Double", "Float", "Boolean", "String", "Date");

    /** What the file holds; objects are the live entities of a class once its Java class is known. */
    static class Table {
        String javaClass;
        String pk;
        LinkedHashMap<String, String> fields;
        List<Map<String, Object>> rows;
        transient List<Object> objects;
    }

    private static class Data {
        long version;
        LinkedHashMap<String, Table> tables = new LinkedHashMap<>();
    }

    private final File file;
    private int refs;
    private Data data = new Data();
    final Map<String, Table> tables;
    private Map<Object, Map<String, Object>> lastRows = new IdentityHashMap<>();
    private final List<Object[]> listeners = new ArrayList<>();
    private final List<WeakReference<RealmResults<?>>> results = new ArrayList<>();

    /**
     * One Store per file path is shared by every Realm on every thread, so its live objects are
     * shared too. Realm instead confines each instance and its objects to one thread and throws
     * when they are used from another.
     */
    static synchronized Store open(RealmConfiguration config) {
        String path = config.file.getAbsolutePath();
        Store store = OPEN.get(path);
        if (store == null) {
            store = new Store(config);
            OPEN.put(path, store);
        }
        store.refs++;
        return store;
    }

    void release() {
        synchronized (Store.class) {
            if (--refs == 0) {
                OPEN.remove(file.getAbsolutePath());
            }
        }
    }

    void retain() {
        synchronized (Store.class) {
            refs++;
        }
    }

    private Store(RealmConfiguration config) {
        file = config.file;
        if (file.exists()) {
            try (Reader in = new FileReader(file)) {
                data = new Gson().fromJson(in, Data.class);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        tables = data.tables;
        if (file.exists() && data.version < config.version && config.migration != null) {
            config.migration.migrate(new DynamicRealm(this), data.version, config.version);
        }
        // Realm throws IllegalArgumentException when the configured schema version is below the
        // stored one. Here the stored version is simply lowered. It is also raised without a
        // migration when none is set or the file is new.
        data.version = config.version;
        try {
            for (Table t : tables.values()) {
                if (t.javaClass != null) {
                    Class<?> c = Class.forName(t.javaClass, true, Store.class.getClassLoader());
                    check(c, t);
                    t.objects = new ArrayList<>();
                    for (int i = 0; i < t.rows.size(); i++) {
                        RealmObject o = (RealmObject) create(c);
                        o.store = this;
                        t.objects.add(o);
                    }
                }
            }
            for (Table t : tables.values()) {
                for (int i = 0; t.objects != null && i < t.rows.size(); i++) {
                    for (Map.Entry<String, Object> e : t.rows.get(i).entrySet()) {
                        Object value = fromRow(t.fields.get(e.getKey()), e.getValue());
                        if (value != null) {
                            field(t.objects.get(i).getClass(), e.getKey()).set(t.objects.get(i), value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        save();
    }

    private Object fromRow(String type, Object v) {
        if (v == null || type == null) {
            return null;
        }
        if (type.startsWith("object:")) {
            return tables.get(type.substring(7)).objects.get(((Number) v).intValue());
        }
        if (type.startsWith("list:")) {
            RealmList<Object> list = new RealmList<>();
            for (Object i : (List<?>) v) {
                list.add(tables.get(type.substring(5)).objects.get(((Number) i).intValue()));
            }
            return list;
        }
        switch (type) {
            case "int": case "Integer": return ((Number) v).intValue();
            // Gson reads row numbers back as Double, so a long beyond 2^53 (9007199254740992) is
            // rounded here. Realm keeps all 64 bits.
            case "long": case "Long": return ((Number) v).longValue();
            case "short": case "Short": return ((Number) v).shortValue();
            case "byte": case "Byte": return ((Number) v).byteValue();
            case "double": case "Double": return ((Number) v).doubleValue();
            case "float": case "Float": return ((Number) v).floatValue();
            case "Date": return new Date(((Number) v).longValue());
            default: return v;
        }
    }

    /** A stored class must have exactly the model's fields; otherwise the migration missed a step. */
    private static void check(Class<?> c, Table t) {
        if (!model(c).equals(t.fields)) {
            // Realm throws RealmMigrationNeededException here. This compares only field names and
            // simple type names, not nullability, indexes or the primary key, and throws
            // IllegalStateException.
            throw new IllegalStateException("Migration is required: " + c.getSimpleName() + " is stored as "
                    + t.fields + " but the model has " + model(c));
        }
    }

    static synchronized Map<String, Field> fields(Class<?> c) {
        Map<String, Field> map = FIELDS.get(c);
        if (map == null) {
            map = new LinkedHashMap<>();
            for (Class<?> k = c; k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !map.containsKey(f.getName())) {
                        f.setAccessible(true);
                        map.put(f.getName(), f);
                    }
                }
            }
            FIELDS.put(c, map);
        }
        return map;
    }

    static Field field(Class<?> c, String name) {
        return fields(c).get(name);
    }

    /** The stored fields of a model class, name to type, as the schema writes them. */
    static LinkedHashMap<String, String> model(Class<?> c) {
        LinkedHashMap<String, String> model = new LinkedHashMap<>();
        for (Field f : fields(c).values()) {
            Class<?> t = f.getType();
            String type = null;
            if (RealmObject.class.isAssignableFrom(t)) {
                type = "object:" + t.getSimpleName();
            } else if (RealmList.class.isAssignableFrom(t)) {
                type = "list:" + ((Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0]).getSimpleName();
            } else if (VALUE_TYPES.contains(t.getSimpleName())) {
                type = t.getSimpleName();
            }
            if (type != null && !Modifier.isTransient(f.getModifiers()) && !f.isAnnotationPresent(Ignore.class)) {
                model.put(f.getName(), type);
            }
        }
        return model;
    }

    static Object get(Object o, String name) {
        try {
            return field(o.getClass(), name).get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static Object create(Class<?> c) throws Exception {
        java.lang.reflect.Constructor<?> constructor = c.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** The table of a model class, made from the model when the file has none, bound to it when made by a migration. */
    synchronized Table table(Class<?> c) {
        Table t = tables.get(c.getSimpleName());
        if (t == null) {
            t = new Table();
            t.fields = model(c);
            for (Field f : fields(c).values()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    t.pk = f.getName();
                }
            }
            // The sources lost most @PrimaryKey marks; the app upserts its entities by their id.
            if (t.pk == null && t.fields.containsKey("id")) {
                t.pk = "id";
            }
            tables.put(c.getSimpleName(), t);
        }
        if (t.objects == null) {
            check(c, t);
            t.javaClass = c.getName();
            t.objects = new ArrayList<>();
        }
        return t;
    }

    /** insertOrUpdate: a copy of o (and what it links to) joins the store, replacing the stored one with its primary key. */
    synchronized Object upsert(Object o) {
        RealmObject ro = (RealmObject) o;
        if (ro.store == this && !ro.removed) {
            return o;
        }
        try {
            Table t = table(o.getClass());
            Object target = null;
            if (t.pk != null) {
                Object key = get(o, t.pk);
                for (Object x : t.objects) {
                    if (RealmQuery.same(get(x, t.pk), key)) {
                        target = x;
                    }
                }
            }
            if (target == null) {
                target = create(o.getClass());
                ((RealmObject) target).store = this;
                t.objects.add(target);
            }
            for (Map.Entry<String, String> e : t.fields.entrySet()) {
                Object value = get(o, e.getKey());
                if (value != null && e.getValue().startsWith("object:")) {
                    value = upsert(value);
                } else if (value != null && e.getValue().startsWith("list:")) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object item : (List<?>) value) {
                        list.add(upsert(item));
                    }
                    value = list;
                }
                field(o.getClass(), e.getKey()).set(target, value);
            }
            return target;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** copyFromRealm: a detached deep copy of the stored fields. */
    static Object copy(Object o) {
        if (o == null) {
            return null;
        }
        try {
            Object copy = create(o.getClass());
            for (Map.Entry<String, String> e : model(o.getClass()).entrySet()) {
                Object value = get(o, e.getKey());
                if (e.getValue().startsWith("object:")) {
                    value = copy(value);
                } else if (value != null && e.getValue().startsWith("list:")) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object item : (List<?>) value) {
                        list.add(copy(item));
                    }
                    value = list;
                }
                field(o.getClass(), e.getKey()).set(copy, value);
            }
            return copy;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Realm throws for an object it does not manage. Here such an object is only marked removed.
     */
    synchronized void delete(Object o) {
        Table t = table(o.getClass());
        for (int i = 0; i < t.objects.size(); i++) {
            if (t.objects.get(i) == o) {
                t.objects.remove(i);
            }
        }
        ((RealmObject) o).removed = true;
    }

    synchronized void deleteAll(Table t) {
        for (Object o : t.objects) {
            ((RealmObject) o).removed = true;
        }
        t.objects.clear();
    }

    synchronized void deleteAll() {
        for (Table t : tables.values()) {
            if (t.objects != null) {
                deleteAll(t);
            }
        }
    }

    /**
     * Commit: objects linked from stored ones join the store, every table is written back to rows and the file,
     * and the objects whose rows differ from the last commit (or that were deleted) are returned.
     */
    synchronized Set<Object> save() {
        List<Object> queue = new ArrayList<>();
        for (Table t : new ArrayList<>(tables.values())) {
            if (t.objects != null) {
                queue.addAll(t.objects);
            }
        }
        for (int i = 0; i < queue.size(); i++) {
            for (Map.Entry<String, String> e : model(queue.get(i).getClass()).entrySet()) {
                if (!e.getValue().startsWith("object:") && !e.getValue().startsWith("list:")) {
                    continue;
                }
                Object value = get(queue.get(i), e.getKey());
                for (Object item : value == null ? Collections.emptyList()
                        : value instanceof List ? (List<?>) value : Collections.singletonList(value)) {
                    // Realm copies an unmanaged object into the Realm as soon as it is set on a
                    // managed field. Here the same instance becomes stored, only at commit, and it
                    // is not matched by primary key.
                    RealmObject ro = (RealmObject) item;
                    if (ro.store != this && !ro.removed) {
                        ro.store = this;
                        table(item.getClass()).objects.add(item);
                        queue.add(item);
                    }
                }
            }
        }
        Map<Object, Integer> index = new IdentityHashMap<>();
        for (Table t : tables.values()) {
            for (int i = 0; t.objects != null && i < t.objects.size(); i++) {
                index.put(t.objects.get(i), i);
            }
        }
        Map<Object, Map<String, Object>> now = new IdentityHashMap<>();
        Set<Object> changed = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Table t : tables.values()) {
            if (t.objects == null) {
                continue;
            }
            t.rows = new ArrayList<>();
            for (Object o : t.objects) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (Map.Entry<String, String> e : t.fields.entrySet()) {
                    Object value = get(o, e.getKey());
                    if (value instanceof Date) {
                        value = ((Date) value).getTime();
                    } else if (value instanceof RealmObject) {
                        // A link to a deleted object is written as null, and list items outside
                        // the store are left out of the row. Unlike Realm, the in-memory fields
                        // keep pointing at the deleted object until the file is read again.
                        value = index.get(value);
                    } else if (value instanceof RealmList) {
                        List<Integer> ids = new ArrayList<>();
                        for (Object item : (List<?>) value) {
                            if (index.containsKey(item)) {
                                ids.add(index.get(item));
                            }
                        }
                        value = ids;
                    }
                    row.put(e.getKey(), value);
                }
                t.rows.add(row);
                now.put(o, row);
                if (!row.equals(lastRows.get(o))) {
                    changed.add(o);
                }
            }
        }
        for (Object o : lastRows.keySet()) {
            if (!now.containsKey(o)) {
                changed.add(o);
            }
        }
        lastRows = now;
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer out = new FileWriter(tmp)) {
            new Gson().toJson(data, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        tmp.renameTo(file);
        return changed;
    }

    synchronized void addListener(Object target, RealmChangeListener<?> listener, Handler handler) {
        listeners.add(new Object[]{target, listener, handler});
    }

    synchronized void removeListeners(Object target) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i)[0] == target) {
                listeners.remove(i);
            }
        }
    }

    synchronized void watch(RealmResults<?> result) {
        results.add(new WeakReference<RealmResults<?>>(result));
    }

    /** After a commit: results are run again on their own thread, and the listeners of changed objects are told on theirs. */
    void notify(Set<Object> changed) {
        List<RealmResults<?>> live = new ArrayList<>();
        synchronized (this) {
            for (int i = results.size() - 1; i >= 0; i--) {
                RealmResults<?> r = results.get(i).get();
                if (r == null) {
                    results.remove(i);
                } else {
                    live.add(r);
                }
            }
        }
        for (RealmResults<?> r : live) {
            r.update(changed);
        }
        tell(changed);
    }

    static Set<Object> one(Object o) {
        Set<Object> set = Collections.newSetFromMap(new IdentityHashMap<>());
        set.add(o);
        return set;
    }

    @SuppressWarnings("unchecked")
    void tell(Set<Object> targets) {
        List<Object[]> calls = new ArrayList<>();
        synchronized (this) {
            for (Object[] l : listeners) {
                if (targets.contains(l[0])) {
                    calls.add(l);
                }
            }
        }
        for (final Object[] l : calls) {
            // Listeners added on a thread without a looper run at once on the committing thread.
            // Realm instead refuses such listeners with IllegalStateException.
            Realm.post((Handler) l[2], new Runnable() {
                @Override
                public void run() {
                    ((RealmChangeListener<Object>) l[1]).onChange(l[0]);
                }
            });
        }
    }
}
