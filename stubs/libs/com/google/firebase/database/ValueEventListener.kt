// Stand-in for Firebase Realtime Database (com.google.firebase.database.ValueEventListener), which no
// registry here serves: hears the value at a path, at once and after each change.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}
