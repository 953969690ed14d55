// Stand-in for Firebase Realtime Database's DatabaseReference (not served): a path in the tree.
package com.google.firebase.database

class DatabaseReference internal constructor(private val path: List<String>) {
    private val database get() = FirebaseDatabase.getInstance()

    /**
     * Unlike Firebase, invalid key characters are not rejected.
     */
    fun child(pathString: String) = DatabaseReference(path + pathString.split('/').filter { it.isNotEmpty() })

    fun setValue(value: Any?) = database.set(path, value)

    fun removeValue() = database.set(path, null)

    /** [listener] hears the value now, and whenever it or anything below it changes. */
    fun addValueEventListener(listener: ValueEventListener) = listener.also {
        database.listeners[it] = path
        database.fire(it, path)
    }

    fun removeEventListener(listener: ValueEventListener) {
        database.listeners.remove(listener)
    }
}
