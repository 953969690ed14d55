/*
 * Drives the user agent page of the settings screen. save() opens the page from its entry, checks
 * that it starts focused on the default AppConst.USER_AGENT, types a value and presses save. Each
 * test then checks the stored preference, the entry's text and the toast.
 */
package com.prilaren.iptvstreamingtvboxapp.activity

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.prilaren.iptvstreamingtvboxapp.R
import com.prilaren.iptvstreamingtvboxapp.fragment.UserAgentFragment
import com.prilaren.iptvstreamingtvboxapp.utils.AppConst
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class SettingsActivityTest {
    /**
     * Built when JUnit creates the test instance, so each test method gets its own activity.
     */
    private val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    private val entry = activity.findViewById<TextView>(R.id.tv_user_agent)
    private val prefs = activity.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)

    /** Opens the user agent page from its entry, types [text] and presses save. */
    private fun save(text: String): UserAgentFragment {
        activity.findViewById<View>(R.id.ll_user_agent).performClick()
        val page = activity.supportFragmentManager.findFragmentById(R.id.fl_settings_page) as UserAgentFragment
        val binding = page.binding!!
        assertTrue(binding.etUserAgent.hasFocus())
        assertEquals(AppConst.USER_AGENT, binding.etUserAgent.text.toString())
        binding.etUserAgent.setText(text)
        binding.btnSave.performClick()
        // Runs the work that save queued on the main looper before callers read the toast and the
        // entry.
        shadowOf(Looper.getMainLooper()).idle()
        return page
    }

    @Test
    fun savedUserAgentIsStoredAndShownOnTheEntry() {
        assertEquals(AppConst.USER_AGENT, entry.text.toString())
        save("MyBox/2.0")
        assertEquals("MyBox/2.0", prefs.getString(AppConst.LOGIN_PREF_USER_AGENT, null))
        assertEquals("MyBox/2.0", entry.text.toString())
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast())

        // The first back only closes the page and puts focus back on the entry; the second back
        // finishes the activity.
        activity.onBackPressed()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fl_settings_page).visibility)
        assertTrue(activity.findViewById<View>(R.id.ll_user_agent).hasFocus())
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun emptyUserAgentIsRefused() {
        // An empty value is refused with a toast: the key stays absent and the entry keeps the
        // default.
        save("")
        assertEquals(activity.getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast())
        assertFalse(prefs.contains(AppConst.LOGIN_PREF_USER_AGENT))
        assertEquals(AppConst.USER_AGENT, entry.text.toString())
    }
}
