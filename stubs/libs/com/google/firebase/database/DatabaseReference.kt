// Stand-in for Firebase Realtime Database (com.google.firebase.database.DatabaseReference), which no
// registry here serves: a path of the in-memory store (DatabaseStore) to go down from and write to.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DatabaseReference internal constructor(path: List<String>) : Query(path) {

    val key: String? get() = path.lastOrNull()

    fun child(pathString: String) = DatabaseReference(path + DatabaseStore.split(pathString))

    /** A child under a new key that sorts after the keys pushed before it. */
    fun push() = DatabaseReference(path + DatabaseStore.newKey())

    /** Stores [value] here (null removes it) and tells the listeners on this path and around it. */
    fun setValue(value: Any?): Task<Void> {
        DatabaseStore.write(path, value)
        return Tasks.forResult(null)
    }
}
