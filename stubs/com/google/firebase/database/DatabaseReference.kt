// Stand-in for Firebase Realtime Database (not served): a path in the in-memory tree.
package com.google.firebase.database

class DatabaseReference
