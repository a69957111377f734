// Stand-in for Firebase Realtime Database (com.google.firebase.database.Query), which no registry here
// serves: listening to the value at a path of the in-memory store (DatabaseStore).
package com.google.firebase.database

open class Query internal constructor(internal val path: List<String>) {

    /** The listener hears the current value first, then every change, on the main thread. */
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        DatabaseStore.addListener(path, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        DatabaseStore.removeListener(listener)
    }
}
