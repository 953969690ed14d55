// Stand-in for Firebase Realtime Database's ValueEventListener, DataSnapshot and DatabaseError.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

/** A node's value when an event fired: a leaf value, or a map of child keys to nodes. */
class DataSnapshot internal constructor(val key: String?, val value: Any?) {
    val children get() = (value as? Map<*, *>)?.map { (k, v) -> DataSnapshot(k as String, v) }.orEmpty()

    /**
     * Slashed paths stay one key, unlike Firebase.
     */
    fun child(path: String) = DataSnapshot(path, (value as? Map<*, *>)?.get(path))
}

class DatabaseError(val message: String)
