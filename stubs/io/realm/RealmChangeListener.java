// Stand-in for Realm (served, but native-only): told when results are loaded or change.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
