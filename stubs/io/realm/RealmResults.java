// Stand-in for Realm (served, but native-only): query results that stay live. After a commit
// they are re-run on their looper, and change listeners hear about it when the contents differ.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends java.util.AbstractList<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;
    private List<E> rows = new ArrayList<>();
    private boolean loaded;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    RealmResults(Realm realm, RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.realm = realm;
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    void load() {
        rows = query.run(sortField, sortOrder);
        loaded = true;
    }

    private String signature() {
        StringBuilder sb = new StringBuilder();
        for (E e : rows) {
            sb.append(System.identityHashCode(e)).append(RealmStore.values(e)).append('\n');
        }
        return sb.toString();
    }

    /** Re-runs the query; listeners hear about it when the contents changed. */
    void refresh() {
        if (!loaded) {
            return;
        }
        String before = signature();
        load();
        if (!before.equals(signature())) {
            notifyListeners();
        }
    }

    void notifyListeners() {
        for (RealmChangeListener<RealmResults<E>> l : new ArrayList<>(listeners)) {
            if (listeners.contains(l)) {
                l.onChange(this);
            }
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public RealmResults<E> sort(String fieldName, Sort order) {
        RealmStore.field(query.type, fieldName);
        RealmResults<E> sorted = new RealmResults<>(realm, query, fieldName, order);
        sorted.load();
        return sorted;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        realm.checkOpen();
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        realm.addLive(this);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        realm.removeLive(this);
    }

    /** Deletes the object at index from the store (inside a transaction) and from these results. */
    public void deleteFromRealm(int index) {
        realm.checkOpen();
        realm.store.checkInTransaction();
        E e = rows.get(index);
        realm.store.remove(e);
        rows.remove(index);
    }
}
