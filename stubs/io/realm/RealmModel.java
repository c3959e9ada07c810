// Stand-in for Realm (served, but native-only): marks a class the store keeps.
package io.realm;

public interface RealmModel {
}
