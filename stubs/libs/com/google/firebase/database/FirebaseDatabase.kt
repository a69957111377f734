// Stand-in for Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase), which no
// registry here serves: the entry to the in-memory store of this machine (DatabaseStore), which
// starts from firebase-database.json on the class path (stubs/data). Nothing goes to a server.
package com.google.firebase.database

class FirebaseDatabase private constructor() {

    /** The root of the store. */
    val reference: DatabaseReference get() = DatabaseReference(emptyList())

    fun getReference(path: String) = DatabaseReference(DatabaseStore.split(path))

    companion object {
        private val shared by lazy { FirebaseDatabase() }

        @JvmStatic
        fun getInstance(): FirebaseDatabase = shared
    }
}
