package com.prilaren.iptvstreamingtvboxapp.activity

import android.content.SharedPreferences

class SettingsActivity : BaseActivity() {
    var sharedPrefs: SharedPreferences? = null

    fun updateUserAgentSettings(userAgent: String) {}
}
