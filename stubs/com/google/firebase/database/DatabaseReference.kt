// Stand-in for Firebase Realtime Database's DatabaseReference (not served): a path in the
// in-memory tree of FirebaseDatabase.
package com.google.firebase.database

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>
) {
    /** The node at [pathString] ("a/b/c") below this one. */
    fun child(pathString: String) =
        DatabaseReference(database, path + pathString.split('/').filter { it.isNotEmpty() })

    fun setValue(value: Any?) = database.set(path, value)

    fun removeValue() = database.set(path, null)

    /** [listener] hears the value now, and again whenever it or anything below it changes. */
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listen(path, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        database.stop(listener)
    }
}
