// Stand-in for Realm (served, but native-only): the shared store behind every Realm of one file.
// It holds plain copies of the model objects in memory, one writer at a time, and writes them
// as JSON to the configuration's file on each commit (read back on first open).
package io.realm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    private final RealmConfiguration configuration;
    private final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private Map<Class<?>, List<Object>> snapshot;
    private final List<Realm> instances = new CopyOnWriteArrayList<>();

    private RealmStore(RealmConfiguration configuration) {
        this.configuration = configuration;
        load();
    }

    static RealmStore forConfig(RealmConfiguration configuration) {
        synchronized (STORES) {
            RealmStore store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new RealmStore(configuration);
                STORES.put(configuration.getPath(), store);
            }
            return store;
        }
    }

    /** The store holding exactly this object, or null. */
    static RealmStore owning(Object object) {
        synchronized (STORES) {
            for (RealmStore store : STORES.values()) {
                if (store.holds(object)) {
                    return store;
                }
            }
        }
        return null;
    }

    // ---- instances and notifications

    void attach(Realm realm) {
        instances.add(realm);
    }

    void detach(Realm realm) {
        instances.remove(realm);
    }

    private void notifyChanged() {
        for (Realm realm : instances) {
            realm.onStoreChanged();
        }
    }

    // ---- transactions

    void begin() {
        writeLock.lock();
        synchronized (this) {
            snapshot = new LinkedHashMap<>();
            for (Map.Entry<Class<?>, List<Object>> e : tables.entrySet()) {
                snapshot.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
        }
    }

    void commit() {
        try {
            synchronized (this) {
                snapshot = null;
                save();
            }
        } finally {
            writeLock.unlock();
        }
        notifyChanged();
    }

    void cancel() {
        try {
            synchronized (this) {
                if (snapshot != null) {
                    // The snapshot copies only the lists, not the row objects. Cancelling undoes
                    // adds, removes and clears, but not field values set on stored rows, unlike
                    // Realm's cancelTransaction, which discards every change.
                    tables.clear();
                    tables.putAll(snapshot);
                    snapshot = null;
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // ---- data

    synchronized boolean holds(Object object) {
        List<Object> table = tables.get(object.getClass());
        if (table != null) {
            for (Object o : table) {
                if (o == object) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Stores a copy of object and returns the copy. */
    synchronized <E> E add(E object) {
        checkInTransaction();
        Class<?> type = object.getClass();
        List<Object> table = tables.get(type);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(type, table);
        }
        Field key = primaryKey(type);
        if (key != null) {
            Object value = read(key, object);
            for (Object o : table) {
                Object other = read(key, o);
                if (value == null ? other == null : value.equals(other)) {
                    // Unlike Realm, which throws RealmPrimaryKeyConstraintException when a primary
                    // key value already exists, this stub throws a plain IllegalArgumentException.
                    throw new IllegalArgumentException("Primary key value already exists: " + value
                            + " in " + type.getSimpleName());
                }
            }
        }
        // The copy put in the table is the one returned, a plain object. Its fields can be written
        // outside any transaction with no check, unlike a managed Realm object, which throws
        // IllegalStateException then.
        E copy = copy(object);
        table.add(copy);
        return copy;
    }

    synchronized void remove(Object object) {
        checkInTransaction();
        List<Object> table = tables.get(object.getClass());
        if (table != null) {
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    return;
                }
            }
        }
    }

    synchronized void clear() {
        checkInTransaction();
        tables.clear();
    }

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> all(Class<E> type) {
        List<Object> table = tables.get(type);
        return table == null ? new ArrayList<E>() : new ArrayList<>((List<E>) table);
    }

    // ---- reflection helpers

    static synchronized List<Field> fields(Class<?> type) {
        List<Field> list = FIELDS.get(type);
        if (list == null) {
            list = new ArrayList<>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
            }
            FIELDS.put(type, list);
        }
        return list;
    }

    static Field field(Class<?> type, String name) {
        for (Field f : fields(type)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + type.getSimpleName());
    }

    private static Field primaryKey(Class<?> type) {
        for (Field f : fields(type)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Object read(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> values(Object o) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Field f : fields(o.getClass())) {
            map.put(f.getName(), read(f, o));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static <E> E newInstance(Class<E> type) {
        try {
            Constructor<E> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        E copy = newInstance((Class<E>) object.getClass());
        try {
            for (Field f : fields(object.getClass())) {
                // Field values are copied by reference, so linked objects and lists stay shared
                // with the argument, whereas Realm's copyToRealm copies linked objects into the
                // Realm too.
                f.set(copy, f.get(object));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return copy;
    }

    // ---- file

    private File file() {
        return configuration.getFile();
    }

    private void save() {
        JSONObject root = new JSONObject(true);
        root.put("schemaVersion", configuration.getSchemaVersion());
        JSONObject data = new JSONObject(true);
        for (Map.Entry<Class<?>, List<Object>> e : tables.entrySet()) {
            JSONArray rows = new JSONArray();
            for (Object o : e.getValue()) {
                rows.add(new JSONObject(values(o)));
            }
            data.put(e.getKey().getName(), rows);
        }
        root.put("tables", data);
        File file = file();
        File tmp = new File(file.getPath() + ".tmp");
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            OutputStream os = new FileOutputStream(tmp);
            try {
                os.write(root.toJSONString().getBytes(StandardCharsets.UTF_8));
            } finally {
                os.close();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot replace " + file);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    private void load() {
        File file = file();
        if (!file.isFile()) {
            return;
        }
        try {
            byte[] bytes = new byte[(int) file.length()];
            InputStream in = new FileInputStream(file);
            try {
                int off = 0;
                while (off < bytes.length) {
                    int n = in.read(bytes, off, bytes.length - off);
                    if (n < 0) {
                        break;
                    }
                    off += n;
                }
            } finally {
                in.close();
            }
            JSONObject root = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
            long version = root.getLongValue("schemaVersion");
            if (version != configuration.getSchemaVersion()) {
                throw new IllegalStateException("Migration is required: schema version " + version
                        + " in file, " + configuration.getSchemaVersion() + " configured");
            }
            JSONObject data = root.getJSONObject("tables");
            ClassLoader loader = RealmStore.class.getClassLoader();
            for (String className : data.keySet()) {
                Class<?> type = Class.forName(className, true, loader);
                List<Object> table = new ArrayList<>();
                JSONArray rows = data.getJSONArray(className);
                for (int i = 0; i < rows.size(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    Object o = newInstance(type);
                    for (Field f : fields(type)) {
                        if (row.containsKey(f.getName())) {
                            f.set(o, TypeUtils.cast(row.get(f.getName()), f.getGenericType(), ParserConfig.getGlobalInstance()));
                        }
                    }
                    table.add(o);
                }
                tables.put(type, table);
            }
        } catch (Exception e) {
            tables.clear();
            // Every read failure ends here: a version mismatch, unreadable JSON or an unknown
            // class. With deleteRealmIfMigrationNeeded the file is deleted and the store starts
            // empty. Realm instead throws RealmMigrationNeededException and deletes only when a
            // migration is needed, and it compares the model fields, not just the version number.
            if (configuration.shouldDeleteRealmIfMigrationNeeded()) {
                file.delete();
            } else {
                throw new IllegalStateException("Cannot open " + file + ": " + e.getMessage(), e);
            }
        }
    }
}
