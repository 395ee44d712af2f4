// Stand-in for Realm (no served Realm runs on a JVM): io.realm.RealmQuery, filtering and sorting the stored objects, with the members the app calls.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {
    final Realm realm;
    private final Class<E> clazz;
    private Predicate<Object> where = o -> true;
    private boolean not;
    private boolean or;
    private final List<Comparator<Object>> sorts = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) == 0;
        }
        return Objects.equals(a, b);
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    /** Joins a condition on one field: by and, or by or after or(), negated after not(). */
    private RealmQuery<E> add(final String field, final Predicate<Object> test) {
        // A field name the class lacks fails only when the query runs, with a NullPointerException
        // from Store.get. Realm rejects it with IllegalArgumentException when the condition is
        // added.
        Predicate<Object> condition = o -> test.test(Store.get(o, field));
        if (not) {
            condition = condition.negate();
        }
        where = or ? where.or(condition) : where.and(condition);
        not = false;
        or = false;
        return this;
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return add(field, x -> same(x, value));
    }

    public RealmQuery<E> equalTo(String field, Date value) {
        return add(field, x -> same(x, value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return add(field, x -> same(x, value));
    }

    public RealmQuery<E> in(String field, final Integer[] values) {
        return add(field, x -> {
            for (Integer value : values) {
                if (same(x, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> between(String field, Date from, Date to) {
        return add(field, x -> x != null && compare(x, from) >= 0 && compare(x, to) <= 0);
    }

    public RealmQuery<E> isNotNull(String field) {
        return add(field, x -> x != null);
    }

    public RealmQuery<E> isNull(String field) {
        return add(field, x -> x == null);
    }

    public RealmQuery<E> greaterThan(String field, Date value) {
        return add(field, x -> x != null && compare(x, value) > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, Date value) {
        return add(field, x -> x != null && compare(x, value) >= 0);
    }

    public RealmQuery<E> lessThan(String field, Date value) {
        return add(field, x -> x != null && compare(x, value) < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, Date value) {
        return add(field, x -> x != null && compare(x, value) <= 0);
    }

    public RealmQuery<E> not() {
        not = true;
        return this;
    }

    public RealmQuery<E> or() {
        or = true;
        return this;
    }

    public RealmQuery<E> sort(String field, Sort order) {
        return sort(new String[]{field}, new Sort[]{order});
    }

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(final String[] fields, final Sort[] orders) {
        sorts.add((x, y) -> {
            for (int i = 0; i < fields.length; i++) {
                int c = compare(Store.get(x, fields[i]), Store.get(y, fields[i]));
                if (c != 0) {
                    return orders[i] == Sort.DESCENDING ? -c : c;
                }
            }
            return 0;
        });
        return this;
    }

    /** Runs the query now: the matching stored objects, sorted. */
    @SuppressWarnings("unchecked")
    List<E> list() {
        List<E> out = new ArrayList<>();
        synchronized (realm.store) {
            for (Object o : realm.store.table(clazz).objects) {
                if (where.test(o)) {
                    out.add((E) o);
                }
            }
        }
        for (Comparator<Object> sort : sorts) {
            out.sort(sort);
        }
        return out;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public RealmResults<E> findAllAsync() {
        // Realm's async results stay empty until they load in the background. These are filled at
        // once, and pending only makes the first listener get one call.
        RealmResults<E> results = findAll();
        results.pending = true;
        return results;
    }

    public E findFirst() {
        List<E> list = list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Async form: the found object, or an invalid one if none matches; its first listener is told once. */
    @SuppressWarnings("unchecked")
    public E findFirstAsync() {
        // Unlike Realm, a found object is valid at once, not only after it loads.
        E first = findFirst();
        try {
            if (first == null) {
                first = (E) Store.create(clazz);
                ((RealmObject) first).store = realm.store;
                ((RealmObject) first).removed = true;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        ((RealmObject) first).pending = true;
        return first;
    }
}
