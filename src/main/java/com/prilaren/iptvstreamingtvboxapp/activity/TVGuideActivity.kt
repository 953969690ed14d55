/*
 * Shows the TV guide screen. It reads the live categories from the local database on the IO
 * dispatcher, picks a starting category and attaches an EpgFragment under the tag "epg_fragment".
 * Most public methods look that fragment up by tag and forward to it, so they only work once the
 * fragment transaction has run. Key events go to the fragment while it reports a full-screen
 * player. Otherwise the activity slows up/down presses, moves focus from the filters into the grid
 * and closes the sidebar on left/right. Back is handled in steps through backPressed, reached by
 * KEYCODE_BACK or, on API 33+, by an OnBackInvokedDispatcher callback.
 */
package com.prilaren.iptvstreamingtvboxapp.activity

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.window.OnBackInvokedDispatcher
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.prilaren.iptvstreamingtvboxapp.R
import com.prilaren.iptvstreamingtvboxapp.databinding.ActivityTvguideBinding
import com.prilaren.iptvstreamingtvboxapp.fragment.EpgFragment
import com.prilaren.iptvstreamingtvboxapp.model.LiveStreamCategoryIdDBModel
import com.prilaren.iptvstreamingtvboxapp.utils.AppConst
import com.prilaren.iptvstreamingtvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TVGuideActivity : BaseActivity() {

    /**
     * Set in onCreate before setContentView; later uses rely on that order through the !!
     * operator.
     */
    private var binding: ActivityTvguideBinding? = null

    /**
     * Root Firebase reference; it stays null if FirebaseDatabase.getInstance() throws in onCreate.
     */
    var ref: DatabaseReference? = null
    private var loginSharedPreferences: SharedPreferences? = null

    /**
     * Categories read from the database, with the synthetic "All" and "Favourites" entries placed
     * at indexes 0 and 1 by loadCategoriesFromDB.
     */
    var liveListDetail: ArrayList<LiveStreamCategoryIdDBModel>? = null
    /**
     * After a successful load this refers to the same list object as liveListDetail, not a copy.
     */
    var liveListDetailAvailable: ArrayList<LiveStreamCategoryIdDBModel>? = null

    private var liveStreamSelectedCategoryID: String? = null
    private var liveStreamSelectedCategoryName: String? = null

    /**
     * Time of the last up/down press that was let through. Both keys share it, so an up followed
     * by a down within DpadPauseTime is also swallowed.
     */
    private var DPADLastPressTime: Long = 0

    var isChannelPlaying: Boolean = false
    var shouldBlockLeftRightDPADEvent: Boolean = false

    // Minimum time in ms between handled up/down DPAD presses
    private val DpadPauseTime = 250

    /**
     * Categories load asynchronously, so the EPG fragment is not attached yet when onCreate
     * returns. Fragment-forwarding calls made before then find no fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTvguideBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        loginSharedPreferences = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, MODE_PRIVATE)
        isChannelPlaying = false
        try {
            // A failing Firebase lookup is swallowed and leaves ref null; the screen still loads.
            ref = FirebaseDatabase.getInstance().reference
        } catch (e: Exception) {
        }

        AppConst.shouldAnimateFragmentOnResume = false

        // Launches a coroutine and returns at once; the fragment is attached when it finishes.
        loadCategoriesFromDB()
        handleBackPress()
    }

    private fun backPressed() {
        try {
            val currentFragment =
                supportFragmentManager.findFragmentByTag("epg_fragment")

            // Back works in steps: an open sidebar closes first, then focus returns to the top if
            // the fragment asks for that, and only after that the activity finishes. With no
            // fragment attached, back finishes the activity at once.
            if (currentFragment == null) {
                finish()
            } else {
                // A missing or wrongly typed fragment throws here or below, and the catch ignores
                // that press entirely.
                if ((currentFragment as EpgFragment).checkSidebarIsOpen()) {
                    currentFragment.hideOptionsSidebar(
                        true
                    )
                } else {
                    if (currentFragment.shouldResetFocusToTop()) {
                        resetFocusToTop()
                    } else {
                        finish()
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Only API 33+ gets this callback. There the player's full-screen state decides between the
     * fragment's own back handling and the stepwise backPressed. Older versions reach backPressed
     * through KEYCODE_BACK in onKeyDown.
     */
    private fun handleBackPress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                if (fullScreen()) {
                    onBackPressInActivity()
                } else {
                    backPressed()
                }
            }
        }
    }

    @SuppressLint("GestureBackNavigation")
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // In full-screen mode every key goes to the fragment. If the lookup or cast throws, the
        // call falls through to the base class at the end.
        if (fullScreen()) {
            try {
                val currentFragment =
                    supportFragmentManager.findFragmentByTag("epg_fragment")

                return (currentFragment as EpgFragment).onKeyDown(
                    keyCode,
                    event
                )
            } catch (e: Exception) {
            }
        } else {
            when (keyCode) {

                KeyEvent.KEYCODE_DPAD_UP -> {
                    // Throttle example: a press at t=1000 is let through; a press at t=1200 (diff
                    // 200 < 250) is consumed without updating the timestamp; a press at t=1260
                    // (diff 260) is let through. Returning true consumes the event, while false
                    // leaves it to default handling.
                    if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                        return true
                    }
                    DPADLastPressTime = System.currentTimeMillis()

                    return false
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                        return true
                    }
                    DPADLastPressTime = System.currentTimeMillis()

                    try {
                        // Down from either filter control jumps focus into the guide grid. The key
                        // is consumed even if the grid is null, so focus stays put; from any other
                        // view the key is left unhandled.
                        if (currentFocus?.id == R.id.programguide_day_filter) {
                            val currentFragment =
                                supportFragmentManager.findFragmentByTag("epg_fragment")

                            if ((currentFragment as EpgFragment).programGuideGrid != null) {
                                currentFragment.programGuideGrid!!.requestFocus()
                            }
                        } else if (currentFocus?.id == R.id.programguide_time_of_day_filter) {
                            val currentFragment =
                                supportFragmentManager.findFragmentByTag("epg_fragment")

                            if ((currentFragment as EpgFragment).programGuideGrid != null) {
                                currentFragment.programGuideGrid!!.requestFocus()
                            }
                        } else {
                            return false
                        }

                        return true
                    } catch (e: Exception) {
                        return false
                    }
                }

                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    try {
                        // On the top-row controls, left closes an open sidebar only in
                        // left-to-right locales. In both directions the key is consumed, so focus
                        // does not move off these controls.
                        if (currentFocus?.id == R.id.cl_jump_to_live || currentFocus?.id == R.id.cl_day_filter || currentFocus?.id == R.id.cl_time_of_day) {
                            if (!Common.isSelectedLocaleRTL(this@TVGuideActivity)) {
                                val currentFragment =
                                    supportFragmentManager.findFragmentByTag("epg_fragment")

                                if ((currentFragment as EpgFragment).checkSidebarIsOpen()) {
                                    currentFragment.hideOptionsSidebar(true)
                                }
                            }

                            return true
                        } else {
                            return false
                        }
                    } catch (e: Exception) {
                        return false
                    }
                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    try {
                        // Mirror of the left-key case: right closes the sidebar only in
                        // right-to-left locales and is always consumed on these controls.
                        if (currentFocus?.id == R.id.cl_jump_to_live || currentFocus?.id == R.id.cl_day_filter || currentFocus?.id == R.id.cl_time_of_day) {
                            if (Common.isSelectedLocaleRTL(this@TVGuideActivity)) {
                                val currentFragment =
                                    supportFragmentManager.findFragmentByTag("epg_fragment")

                                if ((currentFragment as EpgFragment).checkSidebarIsOpen()) {
                                    currentFragment.hideOptionsSidebar(true)
                                }
                            }

                            return true
                        } else {
                            return false
                        }
                    } catch (e: Exception) {
                        return false
                    }
                }

                KeyEvent.KEYCODE_BACK -> {
                    // The stepwise back runs here. Outside full screen, onKeyUp below returns true
                    // without calling super, so the base class's key-up back handling is not
                    // reached.
                    backPressed()
                    return super.onKeyDown(keyCode, event)
                }

            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Key-ups are forwarded only in full screen. In every other case, including a failed
        // lookup, they are consumed.
        if (fullScreen()) {
            try {
                val currentFragment =
                    supportFragmentManager.findFragmentByTag("epg_fragment")

                return (currentFragment as EpgFragment).onKeyUp(
                    keyCode,
                    event
                )
            } catch (e: Exception) {
                return true
            }
        } else {
            return true
        }
    }

    /**
     * The IO block builds the list: database categories, then "All" (ID "0", counter = stored live
     * stream count) at index 0 and "Favourites" (ID "-1", counter = in-memory favourites size) at
     * index 1. Any exception, including a null handler hitting !!, leaves the fields as they were
     * before the failed step. Back on Main, a non-M3U app selects a category and attaches the
     * fragment; for M3U nothing is attached here.
     */
    private fun loadCategoriesFromDB() {

        lifecycleScope.launch(Dispatchers.Main) {

            withContext(Dispatchers.IO) {
                try {
                    // On a repeat load this empties the list from the previous load, which
                    // liveListDetail also pointed to, before liveListDetail is reassigned below.
                    liveListDetailAvailable?.clear()
                    liveListDetail = Common.liveStreamDBHandler?.getAllliveCategories()

                    val totalLiveCount =
                        Common.liveStreamDBHandler?.getStreamsCount("live")!!

                    val liveStreamCategoryIdDBModelAll = LiveStreamCategoryIdDBModel()
                    val liveStreamCategoryIdDBModelFav = LiveStreamCategoryIdDBModel()

                    liveStreamCategoryIdDBModelAll.liveStreamCategoryID = "0"
                    liveStreamCategoryIdDBModelAll.liveStreamCategoryName = resources.getString(R.string.all)
                    liveStreamCategoryIdDBModelAll.liveStreamCounter = totalLiveCount

                    liveStreamCategoryIdDBModelFav.liveStreamCategoryID = "-1"
                    liveStreamCategoryIdDBModelFav.liveStreamCategoryName =
                        resources.getString(R.string.favourites)
                    liveStreamCategoryIdDBModelFav.liveStreamCounter = AppConst.liveFavouritesList.size

                    // If getAllliveCategories returned null, these adds are skipped.
                    // liveListDetailAvailable then becomes null and no fragment is loaded.
                    liveListDetail?.add(0, liveStreamCategoryIdDBModelAll)
                    liveListDetail?.add(1, liveStreamCategoryIdDBModelFav)

                    liveListDetailAvailable = liveListDetail

                } catch (e: Exception) {
                }
            }

            if (Common.getCurrentAPPType(this@TVGuideActivity) != AppConst.TYPE_M3U) {
                // Example: [All, Favourites, News, Sports] has size 4, so News is selected. [All,
                // Favourites] has size 2, so "All" with ID "0" is selected.
                if (liveListDetailAvailable != null && !liveListDetailAvailable.isNullOrEmpty()) {
                    // Entries 0 and 1 are "All" and "Favourites"; prefer the first real category
                    if (liveListDetailAvailable!!.size > 2) {
                        liveStreamSelectedCategoryID =
                            liveListDetailAvailable?.get(2)?.liveStreamCategoryID
                        liveStreamSelectedCategoryName =
                            liveListDetailAvailable?.get(2)?.liveStreamCategoryName
                    } else {
                        liveStreamSelectedCategoryID =
                            liveListDetailAvailable?.get(0)?.liveStreamCategoryID
                        liveStreamSelectedCategoryName =
                            liveListDetailAvailable?.get(0)?.liveStreamCategoryName
                    }

                    loadEPGFragment()
                }
            }
        }
    }

    /**
     * Replaces whatever is in fragment_container and registers the new fragment under
     * "epg_fragment", the tag every lookup in this class uses. commit() runs the transaction
     * later, so a lookup made right after this call may still find nothing.
     */
    private fun loadEPGFragment() {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragment_container,
                EpgFragment.newInstance(
                    liveStreamSelectedCategoryID,
                    liveStreamSelectedCategoryName
                ),
                "epg_fragment"
            )
            .commit()
    }

    /**
     * There is no try/catch here, so a missing fragment throws to the caller; backPressed wraps
     * its call.
     */
    private fun resetFocusToTop() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).resetFocusToTop()
    }

    /**
     * Closes the options sidebar first, then asks the fragment to scroll to the programme it
     * picks. Both lookups are unguarded.
     */
    fun autoScrollToCurrentProgram() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).hideOptionsSidebar(
            false
        )
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).autoScrollToBestProgramme()
    }

    /**
     * Falls back to false when the fragment is absent or of another type.
     */
    fun checkLoaderisVisible(): Boolean {
        try {
            return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).checkLoaderisVisible()
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Returns false while no fragment is attached, so key handling stays on the activity's own
     * path until the fragment reports full screen.
     */
    fun fullScreen(): Boolean {
        try {
            return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).isPlayerInFullScreen
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Reads the fragment's day filter index and falls back to 0 when the fragment is missing.
     */
    fun getCurrentlySelectedEPGDaysFilterIndex(): Int {
        try {
            return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).currentlySelectedEPGDaysFilterIndex
        } catch (e: Exception) {
            return 0
        }
    }

    /**
     * Writes straight into the fragment; without a fragment the value is dropped.
     */
    fun setCurrentlySelectedEPGDaysFilterIndex(currentlySelectedEPGDaysFilterIndex: Int) {
        try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).currentlySelectedEPGDaysFilterIndex =
                currentlySelectedEPGDaysFilterIndex
        } catch (e: Exception) {
        }
    }

    /**
     * Reads the fragment's time-of-day filter index and falls back to 0 when the fragment is
     * missing.
     */
    fun getCurrentlySelectedEPGTimeOfDayFilterIndex(): Int {
        try {
            return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).currentlySelectedEPGTimeOfDayFilterIndex
        } catch (e: Exception) {
            return 0
        }
    }

    /**
     * Like the day setter, the value is lost if no fragment is attached.
     */
    fun setCurrentlySelectedEPGTimeOfDayFilterIndex(currentlySelectedEPGTimeOfDayFilterIndex: Int) {
        try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).currentlySelectedEPGTimeOfDayFilterIndex =
                currentlySelectedEPGTimeOfDayFilterIndex
        } catch (e: Exception) {
        }
    }

    /**
     * Unguarded: throws if the fragment is absent.
     */
    fun getProgramGuideSelectedDate(): String {
        return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).getProgramGuideSelectedDate()
    }

    /**
     * Unguarded: throws if the fragment is absent.
     */
    fun getProgramGuideSelectedTimeOfDay(): String {
        return (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).getProgramGuideSelectedTimeOfDay()
    }

    /**
     * The activity fields and isChannelPlaying update even if forwarding to the fragment fails;
     * that failure is ignored.
     */
    fun handleCategoryClick(liveStreamSelectedCategoryID: String?, liveStreamSelectedCategoryName: String?) {
        this.liveStreamSelectedCategoryID = liveStreamSelectedCategoryID
        this.liveStreamSelectedCategoryName = liveStreamSelectedCategoryName
        isChannelPlaying = false

        try {
            (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).userChangedCategory(
                liveStreamSelectedCategoryID,
                liveStreamSelectedCategoryName
            )
        } catch (e: Exception) {
        }
    }

    fun hideShadowBehindDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).hideShadowBehindDialog()
    }

    /**
     * Only stores the flag in the field of the same name.
     */
    fun shouldBlockLeftRightDPADEvent(shouldBlockLeftRightDPADEvent: Boolean) {
        this.shouldBlockLeftRightDPADEvent = shouldBlockLeftRightDPADEvent
    }

    /**
     * The full-screen back path, chosen by the API 33+ callback in handleBackPress. Failures are
     * ignored.
     */
    fun onBackPressInActivity() {
        try {
            val currentFragment = supportFragmentManager.findFragmentByTag(
                "epg_fragment"
            )

            (currentFragment as EpgFragment).onBackPress()
        } catch (e: Exception) {
        }
    }

    /**
     * Unguarded forward to the fragment's days dialog.
     */
    fun showProgramGuideDateDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).showEPGDaysDialog()
    }

    /**
     * Unguarded forward to the fragment's time-of-day dialog.
     */
    fun showProgramGuideTimeOfDayDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).showEPGTimeOfDayDialog()
    }

    /**
     * Unguarded forward; pairs with hideShadowBehindDialog.
     */
    fun showShadowBehindDialog() {
        (supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment).showShadowBehindDialog()
    }

    companion object {
        const val SELECTED_CATEGORY_ID = "SELECTED_CATEGORY_ID"
        const val SELECTED_CATEGORY_NAME = "SELECTED_CATEGORY_NAME"
    }
}
