// Stand-in for Realm (served, but native-only): sort order of results.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
