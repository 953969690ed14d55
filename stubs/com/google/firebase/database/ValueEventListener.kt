// Stand-in for Firebase Realtime Database's ValueEventListener, DataSnapshot and DatabaseError
// (not served).
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

/** The value at a node when an event fired: a leaf value, or a map of child keys to nodes. */
class DataSnapshot internal constructor(val key: String?, val value: Any?) {
    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.map { (k, v) -> DataSnapshot(k as String, v) } ?: emptyList()

    fun child(path: String): DataSnapshot =
        DataSnapshot(path, path.split('/').fold(value) { node, key -> (node as? Map<*, *>)?.get(key) })
}

class DatabaseError(val message: String)
