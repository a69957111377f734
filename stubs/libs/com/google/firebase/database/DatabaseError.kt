// Stand-in for Firebase Realtime Database (com.google.firebase.database.DatabaseError), which no
// registry here serves: why a listener was cancelled. The in-memory store of this machine cancels none.
package com.google.firebase.database

class DatabaseError(val message: String) {
    fun toException() = DatabaseException(message)
}
