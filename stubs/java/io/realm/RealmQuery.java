// Stand-in: an in-memory replacement of the Realm object store for this app, since the real one needs native code.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Conditions on fields named as in the model classes. The query is a disjunction of groups: the
 * conditions between or() calls are ANDed, so a.b.or().c.d means (a AND b) OR (c AND d).
 */
public class RealmQuery<E> {
    private final Realm.Store store;
    private final Class<E> type;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Realm.Store store, Class<E> type) {
        this.store = store;
        this.type = type;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return equal(field, value);
    }

    /** Both ends included. */
    public RealmQuery<E> between(String field, Date from, Date to) {
        Field f = field(type, field);
        return where(row -> {
            Object v = value(f, row);
            return v instanceof Date && !((Date) v).before(from) && !((Date) v).after(to);
        });
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> sort(String field, Sort sortOrder) {
        Field f = field(type, field);
        Comparator<Object> c = (a, b) -> compare(value(f, a), value(f, b));
        order = sortOrder == Sort.DESCENDING ? c.reversed() : c;
        return this;
    }

    /** The matching stored objects, in insertion order unless sorted. */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(store);
        synchronized (store) {
            for (Object row : store.table(type))
                if (matches(row))
                    results.add(type.cast(row));
        }
        if (order != null)
            results.sort(order);
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    /** The largest non-null value among the matches, as a Long or Double; null when there is none. */
    public Number max(String field) {
        Field f = field(type, field);
        Number max = null;
        for (E row : findAll()) {
            Object v = value(f, row);
            if (v instanceof Number && (max == null || compare(v, max) > 0))
                max = (Number) v;
        }
        if (max == null)
            return null;
        if (max instanceof Double || max instanceof Float)
            return max.doubleValue();
        return max.longValue();
    }

    private RealmQuery<E> equal(String field, Object value) {
        Field f = field(type, field);
        return where(row -> same(value(f, row), value));
    }

    private RealmQuery<E> where(Predicate<Object> condition) {
        groups.get(groups.size() - 1).add(condition);
        return this;
    }

    private boolean matches(Object row) {
        for (List<Predicate<Object>> group : groups)
            if (group.stream().allMatch(c -> c.test(row)))
                return true;
        return false;
    }

    /** Field by name, looked up through the superclasses. */
    static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field '" + name + "' in " + type.getSimpleName());
    }

    static Object value(Field f, Object row) {
        try {
            return f.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Equality with numbers compared by value, and a number matching its decimal text. */
    static boolean same(Object a, Object b) {
        if (a == null || b == null)
            return a == b;
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float)
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        if (a instanceof Number || b instanceof Number)
            return a.toString().equals(b.toString());
        return a.equals(b);
    }

    /** Nulls first; numbers by value; anything else by its natural order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ((Comparable) a).compareTo(b);
    }
}
