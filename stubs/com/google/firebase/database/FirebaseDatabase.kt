// Stand-in for Firebase Realtime Database (not served): an in-memory tree on this device.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper

class FirebaseDatabase private constructor() {
    /** Maps of child keys to nodes, and leaf values; replaced, never changed. */
    private var root: Any? = null
    internal val listeners = LinkedHashMap<ValueEventListener, List<String>>()

    val reference = DatabaseReference(emptyList())

    private fun get(path: List<String>) = path.fold(root) { node, key -> (node as? Map<*, *>)?.get(key) }

    private fun put(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val map = (node as? Map<*, *>)?.toMutableMap() ?: mutableMapOf()
        val child = put(map[path[0]], path.drop(1), value)
        if (child == null) map.remove(path[0]) else map[path[0]] = child
        return map.ifEmpty { null }
    }

    /** Sets [path] to [value] (null removes it); tells the listeners whose value changed. */
    internal fun set(path: List<String>, value: Any?) {
        val before = listeners.mapValues { get(it.value) }
        // Values are stored as given; Firebase converts objects into maps of their properties.
        root = put(root, path, value)
        for ((listener, at) in listeners) if (get(at) != before[listener]) fire(listener, at)
    }

    /** Delivers on the main thread, as Firebase does. */
    internal fun fire(listener: ValueEventListener, path: List<String>) {
        val snapshot = DataSnapshot(path.lastOrNull(), get(path))
        Handler(Looper.getMainLooper()).post { if (listeners[listener] == path) listener.onDataChange(snapshot) }
    }

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = instance
    }
}
