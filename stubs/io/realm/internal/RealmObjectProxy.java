// Stand-in for Realm (served, but native-only): the managed-proxy type. This store keeps plain
// copies of model objects, so nothing implements it here.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
