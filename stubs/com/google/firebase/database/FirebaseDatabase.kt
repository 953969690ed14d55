// Stand-in for Firebase Realtime Database (not served): an in-memory tree on this device.
package com.google.firebase.database

class FirebaseDatabase private constructor() {
    val reference = DatabaseReference()

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = instance
    }
}
