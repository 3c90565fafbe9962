// Stand-in: an in-memory replacement of the Realm object store for this app, since the real one needs native code.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A handle on the store of the default configuration. All instances of one configuration share
 * its store, which keeps the very objects added to it: queries return them, so their setters
 * change the store directly. cancelTransaction puts back the rows and field values that the store
 * held at beginTransaction. A closed instance refuses every further use.
 */
public class Realm implements Closeable {
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final Store store;
    private boolean inTransaction;
    private boolean closed;
    private Map<Class<?>, List<Object>> rowsAtBegin;
    private Map<Object, Map<Field, Object>> valuesAtBegin;

    private Realm(RealmConfiguration configuration) {
        store = configuration.store;
    }

    public static synchronized void init(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Non-null context required.");
        applicationContext = context;
        if (defaultConfiguration == null)
            defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    /** A new configuration object brings a new, empty store. */
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null)
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null)
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
        return new Realm(defaultConfiguration);
    }

    @Override
    public void close() {
        inTransaction = false;
        closed = true;
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction)
            throw new IllegalStateException("The Realm is already in a write transaction.");
        inTransaction = true;
        synchronized (store) {
            rowsAtBegin = store.copy();
            valuesAtBegin = new IdentityHashMap<>();
            for (List<Object> rows : rowsAtBegin.values())
                for (Object row : rows)
                    valuesAtBegin.put(row, fields(row));
        }
    }

    public void commitTransaction() {
        checkOpen();
        if (!inTransaction)
            throw new IllegalStateException("Changes cannot be committed without a write transaction.");
        inTransaction = false;
    }

    /** Ends the transaction, putting back the rows and field values held at its beginning. */
    public void cancelTransaction() {
        checkOpen();
        if (!inTransaction)
            throw new IllegalStateException("Can't cancel a non-existing write transaction");
        synchronized (store) {
            store.restore(rowsAtBegin);
            valuesAtBegin.forEach((row, values) -> {
                setFields(row, values);
                if (row instanceof RealmObject)
                    ((RealmObject) row).realmStore = store;
            });
        }
        inTransaction = false;
    }

    public boolean isInTransaction() {
        checkOpen();
        return inTransaction;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz);
    }

    private void checkOpen() {
        if (closed)
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    /** A new object of the class with its primary key set, added to the store. */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        Field key = primaryKey(clazz);
        if (key == null)
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key.");
        E object;
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
            key.set(object, convert(primaryKeyValue, key.getType()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
        return copyToRealm(object);
    }

    /** Adds the object itself; refuses one whose primary key is taken by another object. */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkOpen();
        synchronized (store) {
            Object stored = stored(object);
            if (stored == null)
                add(object);
            else if (stored != object)
                throw new IllegalArgumentException("Primary key value already exists: "
                        + RealmQuery.value(primaryKey(object.getClass()), object));
            return object;
        }
    }

    /**
     * Adds the object, or copies its fields into the stored object with the same primary key and
     * returns that one, so references to it already handed out see the new values.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkOpen();
        synchronized (store) {
            Object stored = stored(object);
            if (stored == null) {
                add(object);
                return object;
            }
            if (stored != object)
                copyFields(object, stored);
            return (E) stored;
        }
    }

    /** The stored object that is this one or has its primary key, or null. */
    private Object stored(Object object) {
        Field key = primaryKey(object.getClass());
        Object value = key == null ? null : RealmQuery.value(key, object);
        for (Object row : store.table(object.getClass()))
            if (row == object || key != null && RealmQuery.same(value, RealmQuery.value(key, row)))
                return row;
        return null;
    }

    private void add(Object object) {
        store.table(object.getClass()).add(object);
        if (object instanceof RealmObject)
            ((RealmObject) object).realmStore = store;
    }

    private static void copyFields(Object from, Object to) {
        setFields(to, fields(from));
    }

    private static void setFields(Object object, Map<Field, Object> values) {
        values.forEach((f, v) -> {
            try {
                f.set(object, v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The stored (not static, not transient) fields of a model object and their values. */
    private static Map<Field, Object> fields(Object object) {
        Map<Field, Object> values = new HashMap<>();
        for (Class<?> c = object.getClass(); c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0)
                    continue;
                f.setAccessible(true);
                values.put(f, RealmQuery.value(f, object));
            }
        }
        return values;
    }

    /** The field annotated @PrimaryKey, looked up through the superclasses; null if none. */
    static Field primaryKey(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null)
            return null;
        if (type == int.class || type == Integer.class)
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
        if (type == long.class || type == Long.class)
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
        if (type == String.class)
            return value.toString();
        return value;
    }

    /** Tables of stored objects per model class; guarded by synchronizing on the store. */
    static final class Store {
        private final Map<Class<?>, List<Object>> tables = new HashMap<>();

        synchronized List<Object> table(Class<?> type) {
            return tables.computeIfAbsent(type, k -> new ArrayList<>());
        }

        /** A copy of each table's list of rows. */
        synchronized Map<Class<?>, List<Object>> copy() {
            Map<Class<?>, List<Object>> copy = new HashMap<>();
            tables.forEach((type, rows) -> copy.put(type, new ArrayList<>(rows)));
            return copy;
        }

        /** Makes the tables hold the rows of a copy again. */
        synchronized void restore(Map<Class<?>, List<Object>> copy) {
            tables.clear();
            copy.forEach((type, rows) -> tables.put(type, new ArrayList<>(rows)));
        }

        /** Removes this very object from its table; true if it was there. */
        synchronized boolean remove(Object object) {
            List<Object> rows = table(object.getClass());
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) == object) {
                    rows.remove(i);
                    if (object instanceof RealmObject)
                        ((RealmObject) object).realmStore = null;
                    return true;
                }
            }
            return false;
        }
    }
}
