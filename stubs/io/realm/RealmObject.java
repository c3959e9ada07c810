// Stand-in for Realm (served, but native-only): deletes a stored object (inside a transaction).
package io.realm;

public abstract class RealmObject implements RealmModel {
    public static <E extends RealmModel> void deleteFromRealm(E object) {
        RealmStore store = RealmStore.owning(object);
        if (store == null) {
            throw new IllegalStateException("Object is not managed by a Realm, so it cannot be deleted.");
        }
        store.checkInTransaction();
        store.remove(object);
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return RealmStore.owning(object) != null;
    }
}
