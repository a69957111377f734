// Stand-in for Firebase Realtime Database (com.google.firebase.database.DatabaseException), which no
// registry here serves.
package com.google.firebase.database

class DatabaseException(message: String) : RuntimeException(message)
