// Stand-in for Realm (served, but native-only): equality filters over one model class.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmModel> {
    final Realm realm;
    final Class<E> type;
    final List<Object[]> equalities = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    /**
     * Only an Integer overload exists here. Realm also offers equalTo for String, Boolean, Long,
     * Date and other types, and a case option for strings.
     */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        RealmStore.field(type, fieldName);
        equalities.add(new Object[]{fieldName, value});
        return this;
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        RealmResults<E> results = new RealmResults<>(realm, this, null, null);
        results.load();
        return results;
    }

    /** Results that load on the next turn of this thread's looper (at once without a looper). */
    public RealmResults<E> findAllAsync() {
        realm.checkOpen();
        // Realm throws IllegalStateException for an async query on a thread without a looper. This
        // stub instead loads and notifies listeners at once there.
        final RealmResults<E> results = new RealmResults<>(realm, this, null, null);
        realm.runLater(new Runnable() {
            @Override
            public void run() {
                results.load();
                results.notifyListeners();
            }
        });
        return results;
    }

    public E findFirst() {
        realm.checkOpen();
        List<E> found = run(null, null);
        return found.isEmpty() ? null : found.get(0);
    }

    List<E> run(final String sortField, final Sort sortOrder) {
        List<E> out = new ArrayList<>();
        for (E e : realm.store.all(type)) {
            boolean match = true;
            for (Object[] eq : equalities) {
                Object v = RealmStore.read(RealmStore.field(type, (String) eq[0]), e);
                if (!equalValues(v, eq[1])) {
                    match = false;
                    break;
                }
            }
            if (match) {
                out.add(e);
            }
        }
        if (sortField != null) {
            final Field f = RealmStore.field(type, sortField);
            java.util.Collections.sort(out, new java.util.Comparator<E>() {
                @Override
                @SuppressWarnings({"unchecked", "rawtypes"})
                public int compare(E a, E b) {
                    Comparable x = (Comparable) RealmStore.read(f, a);
                    Comparable y = (Comparable) RealmStore.read(f, b);
                    int c = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                    return sortOrder == Sort.DESCENDING ? -c : c;
                }
            });
        }
        return out;
    }

    private static boolean equalValues(Object stored, Object wanted) {
        if (stored == null || wanted == null) {
            return stored == wanted;
        }
        // Numbers of different boxed types are compared by longValue, so a stored Long 5 matches
        // Integer 5. Fractions are truncated, so 5.7 also matches 5.
        if (stored instanceof Number && wanted instanceof Number) {
            return ((Number) stored).longValue() == ((Number) wanted).longValue();
        }
        return stored.equals(wanted);
    }
}
