/*
 * Runs the TV guide against a database that open() fills with live categories, three channels and
 * their EPG. Tests read the grid as text and steer it with clicks, dialog choices and key events.
 * setUp saves a login without a type, so Common's default API type applies unless a test saves
 * another.
 */
package com.prilaren.iptvstreamingtvboxapp.activity

import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import com.prilaren.iptvstreamingtvboxapp.R
import com.prilaren.iptvstreamingtvboxapp.callback.EpgListingsCallback.EpgListing
import com.prilaren.iptvstreamingtvboxapp.callback.LiveStreamCategoriesCallback
import com.prilaren.iptvstreamingtvboxapp.callback.LiveStreamsCallback
import com.prilaren.iptvstreamingtvboxapp.database.LiveStreamDBHandler
import com.prilaren.iptvstreamingtvboxapp.fragment.EpgFragment
import com.prilaren.iptvstreamingtvboxapp.utils.AppConst
import com.prilaren.iptvstreamingtvboxapp.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class TVGuideActivityTest {
    /**
     * Kept in seconds to match the EPG timestamps, and fixed once per test instance.
     */
    private val now = System.currentTimeMillis() / 1000
    private lateinit var activity: TVGuideActivity

    @Before
    fun setUp() {
        Common.liveStreamDBHandler = null
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.LOGIN_PREF_SERVER_URL, "http://panel/").putString(AppConst.LOGIN_PREF_USERNAME, "u")
            .putString(AppConst.LOGIN_PREF_PASSWORD, "p").putInt(AppConst.LOGIN_PREF_USER_ID, 1).commit()
    }

    /** Two channels in category 1, one in category 2, each with a programme on air and one tomorrow. */
    private fun open(categories: Int) {
        // Shared through Common, which setUp cleared.
        val db = LiveStreamDBHandler(RuntimeEnvironment.getApplication()).also { Common.liveStreamDBHandler = it }
        db.addCategories("live", (1..categories).map { i ->
            LiveStreamCategoriesCallback().apply { categoryId = "$i"; categoryName = "Cat$i" }
        })
        // Channels go into categories 1 and 2 even when open(0) creates no categories, so All
        // still lists three channels.
        db.addLiveStreams(listOf(11 to "1", 12 to "1", 21 to "2").map { (id, cat) ->
            LiveStreamsCallback().apply { streamId = id; num = id; name = "Channel $id"; categoryId = cat }
        })
        // Each channel gets a programme that began 10 minutes ago and lasts 30 minutes, so it is
        // on air, plus one that starts exactly 24 hours from now.
        for (id in listOf(11, 12, 21)) db.addEpg(id, listOf(
            programme("Live $id", now - 600), programme("Tomorrow $id", now + 86400)
        ))
        activity = Robolectric.buildActivity(TVGuideActivity::class.java).setup().get()
        waitFor { texts().contains("Channel 11") }
    }

    private fun programme(name: String, start: Long) =
        EpgListing().apply { title = name; startTimestamp = start; stopTimestamp = start + 1800 }

    private fun fragment() = activity.supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment

    /**
     * Keeps only the first line of each TextView, so a cell with more text below its title yields
     * just the title.
     */
    private fun texts(view: View? = fragment().programGuideGrid): List<String> = when (view) {
        is TextView -> listOf(view.text.toString().substringBefore("\n"))
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        // The fragment check comes first so condition() is never evaluated while fragment() would
        // fail its cast on a missing fragment.
        while (!(activity.supportFragmentManager.findFragmentByTag("epg_fragment") != null && condition() && !activity.checkLoaderisVisible()) &&
            System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
        assertFalse(activity.checkLoaderisVisible())
    }

    private fun focus() = activity.window.decorView.findFocus()

    private fun key(code: Int) = activity.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code))

    private fun choose(filter: Int, item: Int) {
        activity.findViewById<View>(filter).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
    }

    @Test
    fun showsTheFirstRealCategoryAndSwitchesCategory() {
        open(2)
        assertTrue(texts().containsAll(listOf("Channel 12", "Live 11", "Live 12")))
        assertFalse(texts().contains("Channel 21"))
        val categories = activity.findViewById<ViewGroup>(R.id.epg_categories)
        // With All and Favourites first, index 3 is Cat2.
        assertEquals(listOf("All (3)", "Favourites (0)", "Cat1 (2)", "Cat2 (1)"), texts(categories))
        categories.getChildAt(3).performClick()
        // Tomorrow 21 does not appear because it falls on another day.
        waitFor { texts() == listOf("Channel 21", "Live 21") }
        fragment().programGuideGrid!!.getChildAt(0).findViewById<ViewGroup>(R.id.epg_programmes).getChildAt(0).performClick()
        // The URL is built from the saved server, username and password plus the stream id.
        assertEquals("http://panel/live/u/p/21.ts", shadowOf(activity.findViewById<VideoView>(R.id.epg_player)).videoURIString)
    }

    @Test
    fun withoutRealCategoriesAllIsChosen() {
        open(0)
        assertEquals(listOf("Channel 11", "Channel 12", "Channel 21"), texts().filter { it.startsWith("Channel") })
    }

    @Test
    fun dayAndTimeOfDayChangeTheGridAndJumpToLiveReturns() {
        open(2)
        // Day option 2 replaces today's programmes with tomorrow's.
        choose(R.id.programguide_day_filter, 2)
        waitFor { texts().contains("Tomorrow 11") && !texts().contains("Live 11") }
        // Assumes four six-hour options, one for each value of the hour divided by 6, and picks
        // the option two away from the current one. That option excludes tomorrow's programme,
        // which starts at the current time of day. At 14:00, 14 / 6 = 2 and (2 + 2) % 4 = 0.
        val other = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 6 + 2) % 4
        choose(R.id.programguide_time_of_day_filter, other)
        waitFor { !texts().contains("Tomorrow 11") }
        assertEquals(other, activity.getCurrentlySelectedEPGTimeOfDayFilterIndex())
        // Jumping to live must restore today's view and focus the on-air cell of Channel 11.
        activity.autoScrollToCurrentProgram()
        waitFor { (focus() as? TextView)?.text?.startsWith("Live 11") == true }
    }

    @Test
    fun downFromAFilterEntersTheGridAndBackStepsOut() {
        open(2)
        val filter = activity.findViewById<View>(R.id.programguide_time_of_day_filter)
        filter.requestFocus()
        shadowOf(activity).setCurrentFocus(filter) // Robolectric's activity reports only the focus a test sets
        // onKeyDown returns true when the guide handles the key, here by moving focus from the
        // filter into the grid.
        assertTrue(key(KeyEvent.KEYCODE_DPAD_DOWN))
        assertTrue(fragment().programGuideGrid!!.hasFocus())
        // Back from the grid lands on the day filter, not on the filter the test started from.
        key(KeyEvent.KEYCODE_BACK)
        assertEquals(R.id.programguide_day_filter, focus()?.id)
        activity.findViewById<View>(R.id.epg_options).performClick()
        assertTrue(fragment().checkSidebarIsOpen())
        // While the sidebar is open, back only closes it; the next back finishes the activity.
        key(KeyEvent.KEYCODE_BACK)
        assertFalse(fragment().checkSidebarIsOpen())
        assertFalse(activity.isFinishing)
        key(KeyEvent.KEYCODE_BACK)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backClosesTheGuideWhenNoFragmentLoads() {
        // Back must still finish the guide when the fragment never appears.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.LOGIN_PREF_LOGIN_TYPE, AppConst.TYPE_M3U).commit() // M3U never loads the fragment
        activity = Robolectric.buildActivity(TVGuideActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("epg_fragment"))
        key(KeyEvent.KEYCODE_BACK)
        assertTrue(activity.isFinishing)
    }
}
