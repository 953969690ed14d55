/*
 * Shows a six-hour programme grid for one live category. load turns the chosen day and
 * quarter-of-day indexes into an epoch-second window and reads the category's channels, and each
 * channel's programmes in that window, off the main thread. It hands them to GridAdapter through
 * rows, from and to. The filter dialogs and jump to live change the indexes and reload; jump to
 * live also sets focusRow, which the grid's binding uses to focus the programme on air. A channel
 * click plays it in the small player, and a second click on the playing channel makes it
 * fullscreen, where onKeyDown switches channels.
 */
package com.prilaren.iptvstreamingtvboxapp.fragment

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prilaren.iptvstreamingtvboxapp.R
import com.prilaren.iptvstreamingtvboxapp.activity.TVGuideActivity
import com.prilaren.iptvstreamingtvboxapp.callback.EpgListingsCallback.EpgListing
import com.prilaren.iptvstreamingtvboxapp.callback.LiveStreamsCallback
import com.prilaren.iptvstreamingtvboxapp.utils.AppConst
import com.prilaren.iptvstreamingtvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * The TV guide: a programme grid of a category's channels for the chosen day and time of day,
 * the category list, the day and time-of-day filters, an options sidebar and a channel player.
 */
class EpgFragment : Fragment() {
    var programGuideGrid: RecyclerView? = null
    /**
     * Set only by setFullScreen; true while the player covers the grid.
     */
    var isPlayerInFullScreen = false

    /** 0 yesterday, 1 today, up to 4 (three days ahead). */
    var currentlySelectedEPGDaysFilterIndex = 1

    /** Quarter of the day: 0 night, 1 morning, 2 afternoon, 3 evening; default the one of now. */
    var currentlySelectedEPGTimeOfDayFilterIndex = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 6

    private var categoryID: String? = null
    private var categoryName: String? = null

    /** The grid's channels with their programmes in [from, to) (epoch seconds). */
    private var rows: List<Pair<LiveStreamsCallback, List<EpgListing>>> = emptyList()
    /**
     * Bounds of the window the rows were loaded for. They are set together with rows when a load
     * finishes, so they always match rows.
     */
    private var from = 0L
    private var to = 0L
    /**
     * The stream now in the player, or null; it drives second-click fullscreen, channel switching
     * and jump to live.
     */
    private var playingID: Int? = null

    /** Row whose programme on air takes focus once bound (jump to live), or -1. */
    private var focusRow = -1
    /**
     * The running load, cancelled when a new one starts so that a slower, older read cannot
     * overwrite newer rows.
     */
    private var loadJob: Job? = null
    private var sidebarOpen = false

    private lateinit var content: View
    private lateinit var loader: View
    private lateinit var shadow: View
    private lateinit var sidebar: View
    private lateinit var player: VideoView
    /**
     * The player's layout params from the layout, kept to restore the small player after
     * fullscreen.
     */
    private lateinit var smallPlayer: ViewGroup.LayoutParams
    private lateinit var dayFilter: TextView
    private lateinit var timeFilter: TextView
    private lateinit var title: TextView

    /**
     * Casts the host activity, so this fragment must live in TVGuideActivity.
     */
    private fun guide() = activity as TVGuideActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Written by newInstance. Either may be null, and a null id later loads every channel
        // ("0").
        categoryID = arguments?.getString(TVGuideActivity.SELECTED_CATEGORY_ID)
        categoryName = arguments?.getString(TVGuideActivity.SELECTED_CATEGORY_NAME)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_epg, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        content = view.findViewById(R.id.epg_content)
        loader = view.findViewById(R.id.epg_loader)
        shadow = view.findViewById(R.id.epg_shadow)
        sidebar = view.findViewById(R.id.epg_sidebar)
        player = view.findViewById(R.id.epg_player)
        smallPlayer = player.layoutParams
        dayFilter = view.findViewById(R.id.programguide_day_filter)
        timeFilter = view.findViewById(R.id.programguide_time_of_day_filter)
        title = view.findViewById(R.id.epg_category_title)
        dayFilter.setOnClickListener { showEPGDaysDialog() }
        timeFilter.setOnClickListener { showEPGTimeOfDayDialog() }
        view.findViewById<View>(R.id.epg_options).setOnClickListener { openOptionsSidebar() }
        // A stream that fails leaves the player black instead of opening VideoView's own dialog.
        player.setOnErrorListener { _, _, _ -> true }
        programGuideGrid = view.findViewById<RecyclerView>(R.id.programGuideGrid).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = GridAdapter()
        }
        view.findViewById<RecyclerView>(R.id.epg_categories).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = CategoryAdapter()
        }
        // Labels first, then the first load; the loader shows until rows arrive.
        updateLabels()
        load()
    }

    override fun onResume() {
        super.onResume()
        // When the shared flag is set, the grid fades in and slides up 40 pixels over 300 ms on
        // each resume.
        if (AppConst.shouldAnimateFragmentOnResume) {
            programGuideGrid?.apply {
                alpha = 0f
                translationY = 40f
                animate().alpha(1f).translationY(0f).setDuration(300).start()
            }
        }
    }

    /** Reads the category's channels and their programmes of the chosen window off the main thread. */
    private fun load() {
        // The window starts at midnight today, moves by (day index − 1) days and by six hours per
        // time-of-day index, and lasts six hours. Day 1 with time 2 gives today 12:00–18:00; day 0
        // with time 3 gives yesterday 18:00 to midnight.
        val c = Calendar.getInstance()
        for (field in listOf(Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND)) c.set(field, 0)
        c.add(Calendar.DAY_OF_MONTH, currentlySelectedEPGDaysFilterIndex - 1)
        c.add(Calendar.HOUR_OF_DAY, currentlySelectedEPGTimeOfDayFilterIndex * 6)
        // Converted to seconds, the unit getEpg compares against.
        val start = c.timeInMillis / 1000
        c.add(Calendar.HOUR_OF_DAY, 6)
        val end = c.timeInMillis / 1000
        val id = categoryID ?: "0"
        loader.visibility = View.VISIBLE
        loadJob?.cancel()
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                val db = Common.liveStreamDBHandler
                // One channel query, then one programme query per channel. A channel without an id
                // asks for stream 0, and with no database handler the grid stays empty.
                db?.getLiveStreams(id)?.map { it to db.getEpg(it.streamId ?: 0, start, end) } ?: emptyList()
            }
            rows = result
            // Assigned on the main thread together with rows, so the adapter never pairs old rows
            // with a new window.
            from = start
            to = end
            loader.visibility = View.GONE
            programGuideGrid?.adapter?.notifyDataSetChanged()
            // If a pending jump-to-live row lies inside the new rows, the grid scrolls there so
            // that row gets bound and takes focus; otherwise the pending row is dropped.
            if (focusRow in rows.indices) programGuideGrid?.scrollToPosition(focusRow) else focusRow = -1
        }
    }

    private fun updateLabels() {
        title.text = categoryName
        dayFilter.text = getProgramGuideSelectedDate()
        timeFilter.text = getProgramGuideSelectedTimeOfDay()
    }

    /**
     * Indexes 0–2 are fixed words. Indexes 3 and 4 format the date (i − 1) days from now: two and
     * three days ahead.
     */
    private fun dayLabels() = Array(5) { i ->
        when (i) {
            0 -> getString(R.string.epg_yesterday)
            1 -> getString(R.string.epg_today)
            2 -> getString(R.string.epg_tomorrow)
            else -> SimpleDateFormat("EEE d MMM").format(Date(System.currentTimeMillis() + (i - 1) * DateUtils.DAY_IN_MILLIS))
        }
    }

    fun getProgramGuideSelectedDate() = dayLabels()[currentlySelectedEPGDaysFilterIndex]

    /**
     * Indexed by the quarter (0–3), so the array must hold four entries in night-to-evening order.
     */
    fun getProgramGuideSelectedTimeOfDay(): String =
        resources.getStringArray(R.array.epg_times_of_day)[currentlySelectedEPGTimeOfDayFilterIndex]

    /**
     * True while a load is in progress.
     */
    fun checkLoaderisVisible() = loader.visibility == View.VISIBLE

    fun userChangedCategory(categoryID: String?, categoryName: String?) {
        this.categoryID = categoryID
        this.categoryName = categoryName
        // The playing channel may not be in the new category, so the player is stopped and hidden
        // and playingID is cleared before the reload.
        player.stopPlayback()
        player.visibility = View.GONE
        playingID = null
        updateLabels()
        load()
    }

    // ---- Dialogs ----

    fun showEPGDaysDialog() = choose(R.string.epg_day, dayLabels()) { currentlySelectedEPGDaysFilterIndex = it }

    /**
     * The dialog lists the same array the label reads, so the picked index is always a valid label
     * index.
     */
    fun showEPGTimeOfDayDialog() = choose(R.string.epg_time_of_day, resources.getStringArray(R.array.epg_times_of_day)) {
        currentlySelectedEPGTimeOfDayFilterIndex = it
    }

    /** A list dialog with the shadow behind it; a choice closes the sidebar and reloads the grid. */
    private fun choose(titleRes: Int, items: Array<String>, pick: (Int) -> Unit) {
        // The shadow is shown through the activity and hidden on dismiss; picking an item also
        // dismisses the list dialog, so that path is covered too.
        guide().showShadowBehindDialog()
        AlertDialog.Builder(requireContext())
            .setTitle(titleRes)
            .setItems(items) { _, which ->
                pick(which)
                updateLabels()
                // Closed without animation, as the grid is about to reload.
                hideOptionsSidebar(false)
                load()
            }
            .setOnDismissListener { guide().hideShadowBehindDialog() }
            .show()
    }

    fun showShadowBehindDialog() {
        shadow.visibility = View.VISIBLE
    }

    fun hideShadowBehindDialog() {
        shadow.visibility = View.GONE
    }

    // ---- Sidebar and focus ----

    private fun sidebarOffset() = sidebar.layoutParams.width * if (Common.isSelectedLocaleRTL(requireContext())) -1f else 1f

    private fun openOptionsSidebar() {
        sidebarOpen = true
        // Cancelling a running close animation keeps its end action from running, which would
        // otherwise hide the sidebar and remove the fragment placed here.
        sidebar.animate().cancel()
        sidebar.visibility = View.VISIBLE
        // commitNow puts the options fragment in place before the focus request below.
        childFragmentManager.beginTransaction().replace(R.id.epg_sidebar, TVGuideOptionsFragment()).commitNow()
        // Starts the sidebar one width off-screen (to the right, or to the left in a right-to-left
        // locale), then slides it in over 200 ms.
        sidebar.translationX = sidebarOffset()
        sidebar.animate().translationX(0f).setDuration(200).start()
        sidebar.requestFocus()
    }

    fun checkSidebarIsOpen() = sidebarOpen

    fun hideOptionsSidebar(animate: Boolean) {
        // Returns early when already closed, so a second call neither animates nor removes again.
        if (!sidebarOpen) return
        sidebarOpen = false
        val close = Runnable {
            sidebar.visibility = View.GONE
            childFragmentManager.findFragmentById(R.id.epg_sidebar)?.let {
                childFragmentManager.beginTransaction().remove(it).commit()
            }
        }
        // When animated, the fragment is removed only after the slide-out ends; focus moves back
        // to the options button at once either way.
        if (animate) sidebar.animate().translationX(sidebarOffset()).setDuration(200).withEndAction(close).start()
        else close.run()
        view?.findViewById<View>(R.id.epg_options)?.requestFocus()
    }

    /**
     * True when focus is anywhere inside the grid.
     */
    fun shouldResetFocusToTop() = programGuideGrid?.hasFocus() == true

    /**
     * Scrolls the grid to its first row and moves focus to the day filter.
     */
    fun resetFocusToTop() {
        programGuideGrid?.scrollToPosition(0)
        dayFilter.requestFocus()
    }

    /** Jump to live: today, the time of day of now, and focus on the playing (or first) channel's programme on air. */
    fun autoScrollToBestProgramme() {
        currentlySelectedEPGDaysFilterIndex = 1
        currentlySelectedEPGTimeOfDayFilterIndex = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 6
        updateLabels()
        // The playing channel's row in the current rows, or row 0 when it is not found
        // (indexOfFirst gives −1). load keeps this row only if the reloaded rows still have that
        // index.
        focusRow = maxOf(0, rows.indexOfFirst { it.first.streamId == playingID })
        load()
    }

    // ---- Player ----

    private fun onChannelClick(position: Int) {
        // Ignores positions outside rows, such as NO_POSITION from a holder that is no longer
        // bound.
        val id = rows.getOrNull(position)?.first?.streamId ?: return
        // A click on the channel already playing makes it fullscreen; any other channel starts in
        // the small player.
        if (id == playingID) setFullScreen(true) else play(id)
    }

    private fun play(streamID: Int) {
        val prefs = requireContext().getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        // The stream URL is the saved server URL without trailing slashes, then "/live/", the
        // username, the password and the stream id plus ".ts", separated by slashes. A missing
        // preference becomes an empty part.
        val url = (prefs.getString(AppConst.LOGIN_PREF_SERVER_URL, "") ?: "").trimEnd('/') + "/live/" +
            prefs.getString(AppConst.LOGIN_PREF_USERNAME, "") + "/" +
            prefs.getString(AppConst.LOGIN_PREF_PASSWORD, "") + "/" + streamID + ".ts"
        playingID = streamID
        player.visibility = View.VISIBLE
        player.setVideoURI(Uri.parse(url))
        player.start()
        // Lets the activity know a channel is playing.
        guide().isChannelPlaying = true
    }

    private fun setFullScreen(full: Boolean) {
        isPlayerInFullScreen = full
        // INVISIBLE rather than GONE keeps the grid's layout in place while the player covers it.
        content.visibility = if (full) View.INVISIBLE else View.VISIBLE
        // Fullscreen swaps in match-parent params; leaving fullscreen restores the params saved in
        // onViewCreated.
        player.layoutParams = if (full) FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) else smallPlayer
        // Focus returns to the grid only when leaving fullscreen.
        if (!full) programGuideGrid?.requestFocus()
    }

    /** Plays the channel [step] rows away from the playing one. */
    private fun switchChannel(step: Int) {
        // When the playing channel is not in rows, indexOfFirst gives −1: down then plays row 0
        // and up finds nothing. At either end getOrNull returns null and the player keeps its
        // channel.
        val next = rows.indexOfFirst { it.first.streamId == playingID } + step
        rows.getOrNull(next)?.first?.streamId?.let { play(it) }
    }

    fun onBackPress() = setFullScreen(false)

    /** Keys handed over by the activity while the player is fullscreen. */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Up and down switch channels and back leaves fullscreen; these three keys return true,
        // all others false.
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> switchChannel(-1)
            KeyEvent.KEYCODE_DPAD_DOWN -> switchChannel(1)
            KeyEvent.KEYCODE_BACK -> onBackPress()
            else -> return false
        }
        return true
    }

    /**
     * Consumes the key-up of exactly the keys onKeyDown handles.
     */
    fun onKeyUp(keyCode: Int, event: KeyEvent?) = keyCode == KeyEvent.KEYCODE_DPAD_UP ||
        keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_BACK

    // ---- Adapters ----

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    /** One row per channel: its name and its programmes as focusable cells sized by duration. */
    private inner class GridAdapter : RecyclerView.Adapter<Holder>() {
        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(layoutInflater.inflate(R.layout.epg_row, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val (channel, programmes) = rows[position]
            holder.itemView.findViewById<TextView>(R.id.epg_channel_name).text = channel.name
            val cells = holder.itemView.findViewById<LinearLayout>(R.id.epg_programmes)
            // Cells are rebuilt on each bind, because a recycled row still holds the previous
            // channel's cells.
            cells.removeAllViews()
            val time = DateFormat.getTimeFormat(requireContext())
            val now = System.currentTimeMillis() / 1000
            var onAir: View? = null
            // With no programmes the row still gets one "no information" cell, so getChildAt(0)
            // below always finds a view.
            for (p in programmes.ifEmpty { listOf(null) }) {
                val cell = layoutInflater.inflate(R.layout.epg_cell, cells, false) as TextView
                cell.text = if (p == null) getString(R.string.epg_no_information) else
                    p.title + "\n" + time.format(Date(p.startTimestamp * 1000)) + " - " + time.format(Date(p.stopTimestamp * 1000))
                // The weight is the programme's seconds inside the window, so widths follow
                // on-screen time. In a 12:00–18:00 window, programmes running 11:30–13:00 and
                // 17:00–19:00 both weigh 3600.
                val weight = if (p == null) 1f else (minOf(p.stopTimestamp, to) - maxOf(p.startTimestamp, from)).toFloat()
                cell.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight)
                // The position is read when the click happens, since the holder may have moved
                // since binding.
                cell.setOnClickListener { onChannelClick(holder.bindingAdapterPosition) }
                // The programme running now (start inclusive, stop exclusive) becomes the focus
                // target.
                if (p != null && now >= p.startTimestamp && now < p.stopTimestamp) onAir = cell
                cells.addView(cell)
            }
            if (position == focusRow) {
                // Cleared so that binding this row again later does not take focus again.
                focusRow = -1
                val target = onAir ?: cells.getChildAt(0)
                // Posted because the row is not yet attached while binding. Without a programme on
                // air, the first cell takes focus.
                target.post { target.requestFocus() }
            }
        }
    }

    /** The categories the activity prepared, names with counts; a click hands the choice to the activity. */
    private inner class CategoryAdapter : RecyclerView.Adapter<Holder>() {
        /**
         * Taken from the activity when the adapter is created; a null list gives no categories.
         */
        private val list = guide().liveListDetailAvailable ?: arrayListOf()

        override fun getItemCount() = list.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(layoutInflater.inflate(R.layout.epg_category, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val category = list[position]
            (holder.itemView as TextView).text =
                getString(R.string.vod_title_count, category.liveStreamCategoryName, category.liveStreamCounter.toString())
            holder.itemView.setOnClickListener {
                guide().handleCategoryClick(category.liveStreamCategoryID, category.liveStreamCategoryName)
            }
        }
    }

    companion object {
        /**
         * Stores the category in the arguments so that onCreate can read it back, including after
         * the fragment is recreated.
         */
        fun newInstance(categoryID: String?, categoryName: String?) = EpgFragment().apply {
            arguments = Bundle().apply {
                putString(TVGuideActivity.SELECTED_CATEGORY_ID, categoryID)
                putString(TVGuideActivity.SELECTED_CATEGORY_NAME, categoryName)
            }
        }
    }
}
