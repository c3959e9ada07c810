// Stand-in for Realm's Kotlin extensions (served, but native-only): delete a stored object.
package io.realm.kotlin

import io.realm.RealmModel
import io.realm.RealmObject

fun RealmModel.deleteFromRealm() {
    RealmObject.deleteFromRealm(this)
}
