package com.prilaren.iptvstreamingtvboxapp.activity

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.prilaren.iptvstreamingtvboxapp.R
import com.prilaren.iptvstreamingtvboxapp.fragment.UserAgentFragment
import com.prilaren.iptvstreamingtvboxapp.utils.AppConst

/** Settings screen: a list of entries on the left, the chosen entry's page on the right. */
class SettingsActivity : BaseActivity() {
    var sharedPrefs: SharedPreferences? = null
    private lateinit var userAgentEntry: View
    private lateinit var page: View
    private var userAgentFragment: UserAgentFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        sharedPrefs = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, MODE_PRIVATE)
        userAgentEntry = findViewById(R.id.ll_user_agent)
        page = findViewById(R.id.fl_settings_page)
        // Shows the saved user agent, or the default when none is saved.
        updateUserAgentSettings(
            sharedPrefs?.getString(AppConst.LOGIN_PREF_USER_AGENT, null) ?: AppConst.USER_AGENT
        )
        userAgentEntry.setOnClickListener { showUserAgentPage() }
        // The entry starts focused so the remote can open it.
        userAgentEntry.requestFocus()
    }

    /** Shows a fresh user agent page (it reads the saved value) and focuses its field. */
    private fun showUserAgentPage() {
        val fragment = UserAgentFragment()
        page.visibility = View.VISIBLE
        // commitNow builds the fragment's views before its first field is asked to take focus.
        supportFragmentManager.beginTransaction().replace(R.id.fl_settings_page, fragment).commitNow()
        userAgentFragment = fragment
        fragment.requestFocusFirstItem()
    }

    /** Back closes the open page, returning to its entry; from the list it leaves the screen. */
    override fun onBackPressed() {
        val fragment = userAgentFragment
        // Back only closes a page that is showing; from the list it leaves the screen.
        if (fragment != null && page.visibility == View.VISIBLE) {
            fragment.hideBackNavigation()
            page.visibility = View.GONE
            userAgentEntry.requestFocus()
        } else {
            finish()
        }
    }

    /** Shows the saved user agent on its entry. */
    fun updateUserAgentSettings(userAgent: String) {
        findViewById<TextView>(R.id.tv_user_agent).text = userAgent
    }
}
