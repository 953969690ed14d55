/*
 * Shows series categories as vertical rows, each holding a horizontal DpadRecyclerView of posters
 * fed by its own SeriesPosterAdapter. A row whose seriesList is empty is collapsed to GONE rather
 * than removed. A favorites row is recognised by category ID "-1" and is only ever looked for at
 * index 0. The add, update and remove methods insert it there or overwrite it in place, notify
 * this adapter, and then often call DashboardTVActivity so the top picks, continue watching and
 * other series rows refresh too. Every method mutates categoriesList in place before it sends its
 * notify call.
 */
package com.prilaren.iptvstreamingtvboxapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.DatabaseReference
import com.prilaren.iptvstreamingtvboxapp.R
import com.prilaren.iptvstreamingtvboxapp.activity.DashboardTVActivity
import com.prilaren.iptvstreamingtvboxapp.database.LiveStreamDBHandler
import com.prilaren.iptvstreamingtvboxapp.model.SeriesModelClass
import com.prilaren.iptvstreamingtvboxapp.utils.AppConst
import com.prilaren.iptvstreamingtvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.ParentAlignment

import java.util.ArrayList

/**
 * categoriesList is the caller's ArrayList reference, so the insertions and removals below change
 * the caller's list as well. The palette view, coroutine scope, database handler, Firebase
 * reference and rootNode are not used here except to pass them to each row's SeriesPosterAdapter.
 */
class SeriesCategoriesAdapter(
    private val context: Context,
    private val categoriesList: ArrayList<SeriesModelClass>,
    private val posterBGColorPalleteView: View,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String
) : RecyclerView.Adapter<SeriesCategoriesAdapter.ViewHolder>() {

    /**
     * Both poster layouts must contain all three ids, because the non-null properties are filled
     * from findViewById when the holder is created.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mainRecyclerView: DpadRecyclerView = itemView.findViewById(R.id.mainRecyclerView)
        var categoryName: TextView = itemView.findViewById(R.id.category_name)
        var rootContainer: ConstraintLayout = itemView.findViewById(R.id.rootContainer)
    }

    /**
     * The layout is picked from the locale when the holder is created, so a recycled holder keeps
     * the RTL or LTR layout it was inflated with.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = if (Common.isSelectedLocaleRTL(context)) {
            LayoutInflater.from(context).inflate(R.layout.poster_layout_rtl, parent, false)
        } else {
            LayoutInflater.from(context).inflate(R.layout.poster, parent, false)
        }
        return ViewHolder(view)
    }

    /**
     * The whole bind runs inside one try. Any exception, such as a null currentIndexPosition, is
     * swallowed and the holder keeps its previous contents.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Holders are recycled, so a row that was hidden as empty must have all three views
            // set back to VISIBLE here.
            if (categoriesList[position].seriesList.isNotEmpty()) {
                holder.rootContainer.visibility = View.VISIBLE
                holder.categoryName.visibility = View.VISIBLE
                holder.mainRecyclerView.visibility = View.VISIBLE
                // The RTL and LTR branches differ only in the string resource and the order of its
                // arguments. For example, a favorites row with 5 series and a liveStreamCounter of
                // 12 shows 5, while any other category would show 12.
                if (Common.isSelectedLocaleRTL(context)) {
                    // Category ID "-1" marks the favorites row
                    val seriesCount = if (categoriesList[position].liveStreamCategoryID == "-1") {
                        categoriesList[position].seriesList.size
                    } else {
                        categoriesList[position].liveStreamCounter ?: 0
                    }

                    holder.categoryName.text = context.getString(
                        R.string.vod_title_count_rtl, seriesCount.toString(),
                        categoriesList[position].liveStreamCategoryName
                    )

                } else {
                    // Same count rule as the RTL branch: the favorites row counts its list, other
                    // rows use the stored counter or 0.
                    val seriesCount = if (categoriesList[position].liveStreamCategoryID == "-1") {
                        categoriesList[position].seriesList.size
                    } else {
                        categoriesList[position].liveStreamCounter ?: 0
                    }
                    holder.categoryName.text = context.getString(
                        R.string.vod_title_count, categoriesList[position].liveStreamCategoryName,
                        seriesCount.toString()
                    )
                }

                // Lays out extra items on the start side equal to half the row's current width,
                // and none at the end. For example, a 1920 px wide row gets 960 px. The width is
                // read each time the strategy is asked, so it is 0 before the row has been
                // measured.
                holder.mainRecyclerView.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                    override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                        return holder.mainRecyclerView.width / 2
                    }

                    override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                        return 0
                    }
                })

                // The poster adapter's label uses liveStreamCounter (0 when null), not the favorites
                // size count chosen above. currentIndexPosition must be non-null here. Otherwise
                // the bind throws and the catch below leaves the holder with whatever it showed
                // before.
                val mAdapter =
                    SeriesPosterAdapter(
                        context,
                        categoriesList[position].seriesList,
                        posterBGColorPalleteView,
                        categoriesList[position].currentIndexPosition!!,
                        lifecycleScope,
                        liveStreamDBHandler,
                        firebaseDBReference,
                        rootNode,
                        "${categoriesList[position].liveStreamCategoryName} (${categoriesList[position].liveStreamCounter ?: 0})"
                    )

                // Parent alignment for the focused poster uses the MIN edge, an offset of 35 dp
                // converted to pixels for this screen's density, and a fraction of 0.45.
                val layoutConfig = ParentAlignment(
                    ParentAlignment.Edge.MIN,
                    Common.convertDpToPixel(35, context),
                    0.45f,
                    true,
                    false
                )

                holder.mainRecyclerView.setParentAlignment(layoutConfig, true)

                // One interpolator instance is shared by every smooth scroll of this row. A fixed
                // 200 ms duration ignores the distance, so every scroll takes the same time whatever
                // the key repeat rate.
                val interpolator: Interpolator = LinearInterpolator()

                holder.mainRecyclerView.setSmoothScrollBehavior(object :
                    DpadRecyclerView.SmoothScrollBehavior {
                    override fun configSmoothScrollByInterpolator(distanceX: Int, distanceY: Int): Interpolator {
                        return interpolator
                    }

                    override fun configSmoothScrollByDuration(distanceX: Int, distanceY: Int): Int {
                        return 200
                    }
                })
                // Passing false for both arguments keeps DPAD focus from leaving the row through
                // its start or its end.
                holder.mainRecyclerView.setFocusOutAllowed(false, false)
                // The adapter is attached only after the row is fully configured. A new
                // SeriesPosterAdapter is built on every bind, so notifyItemChanged on a row
                // rebuilds all of its posters.
                holder.mainRecyclerView.adapter = mAdapter
            } else {
                holder.rootContainer.visibility = View.GONE
                holder.categoryName.visibility = View.GONE
                holder.mainRecyclerView.visibility = View.GONE
            }
        } catch (_: Exception) {
        }
    }

    /**
     * The count includes empty categories, which are still bound and are only collapsed to GONE.
     */
    override fun getItemCount(): Int {
        return categoriesList.size
    }

    /**
     * The start index is captured before addAll, so the range points at the new items. For
     * example, with 10 rows and 5 added, notifyItemRangeInserted(10, 5) is sent. Any exception is
     * swallowed, which also skips hiding the loader.
     */
    fun addMoreData(newSeriesList: ArrayList<SeriesModelClass>) {
        try {
            val start = categoriesList.size
            categoriesList.addAll(newSeriesList)
            notifyItemRangeInserted(start, newSeriesList.size)
            if (context is DashboardTVActivity) {
                context.hideLoader()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Linear search that notifies only the first row whose ID matches. A null row ID never equals
     * a non-null categoryID, and if nothing matches, no notification is sent.
     */
    fun notifyRowWithCategoryID(categoryID: String) {
        for (i in 0 until categoriesList.size) {
            if (categoriesList[i].liveStreamCategoryID.equals(categoryID)) {
                notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * Only index 0 is checked for the favorites ID. Returns true when that row was removed and
     * false when the list is empty or starts with another category.
     */
    fun removeFavoriteRow(): Boolean {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID.equals("-1")) {
                categoriesList.removeAt(0)
                notifyItemRemoved(0)
                return true
            }
        }
        return false
    }

    /**
     * Removes the favorites row the same way as removeFavoriteRow. Only mode 1 then reports the
     * given row to the dashboard activity, and nothing is reported when no favorites row was
     * found.
     */
    fun removeFavoritesRowFromAdapter(mode: Int, row: Int) {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID.equals("-1")) {
                categoriesList.removeAt(0)
                notifyItemRemoved(0)
                if (mode == 1) {
                    (context as DashboardTVActivity).favoriteRowRemovedSeries(row)
                }
            }
        }
    }

    /**
     * Same removal, but it uses notifyDataSetChanged, so every row rebinds instead of one removal
     * being animated.
     */
    fun removeFavoritesRowFromTopPicks() {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID.equals("-1")) {
                categoriesList.removeAt(0)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Two cases depend on index 0. With no favorites row there, the new model is inserted. With a
     * favorites row there, that row's fields are overwritten. The resume source in AppConst, then
     * mode, then decide which notifications go out.
     */
    fun updateAdapterAfterResume(
        favoriteSeriesModelClass: SeriesModelClass,
        mode: Int,
        categoryID: String?,
        streamIDList: ArrayList<String>
    ) {
        // An empty list is left untouched, so no favorites row is added to it.
        if (categoriesList.size > 0) {
            // The category ID at index 0 must be non-null, or the !! throws here.
            if (categoriesList[0].liveStreamCategoryID!! != "-1") {
                categoriesList.add(0, favoriteSeriesModelClass)
                // When resumed from search or top picks, the whole list is refreshed and the top
                // picks adapter is given streamIDList.
                if (AppConst.isSeriesFragmentResumedFrom == "search" || AppConst.isSeriesFragmentResumedFrom == "Top_Picks_Adapter") {
                    if (context is DashboardTVActivity) {
                        context.notifyTopPicksAdapterAfterResume(streamIDList)
                        context.notifySeriesContinueWatchingAdapter()
                        notifyDataSetChanged()
                    }
                } else {
                    if (mode == 1) {
                        notifyItemInserted(0)
                        if (context is DashboardTVActivity) {
                            context.notifyTopPicksAdapter()
                            context.notifySeriesContinueWatchingAdapter()
                            // In mode 1, categoryID must be non-null because of the !!.
                            context.notifySeriesRowWithCategoryID(categoryID!!)
                            context.favoriteRowInsertedSeriesFirstTime("")
                        }
                    } else {
                        // favoriteSeriesModelClass was just inserted at index 0, so these
                        // assignments copy the object onto itself. The only effective change is
                        // setting liveStreamCounter to the list size.
                        categoriesList[0].liveStreamCategoryName =
                            favoriteSeriesModelClass.liveStreamCategoryName
                        categoriesList[0].liveStreamCategoryID =
                            favoriteSeriesModelClass.liveStreamCategoryID
                        categoriesList[0].seriesList = favoriteSeriesModelClass.seriesList
                        categoriesList[0].liveStreamCounter =
                            favoriteSeriesModelClass.seriesList.size
                        // Any mode other than 0 is announced as a single insertion at 0, while
                        // mode 0 falls through to a full refresh.
                        if (mode != 0) {
                            notifyItemInserted(0)
                            if (context is DashboardTVActivity) {
                                context.notifyTopPicksAdapter()
                                context.notifySeriesContinueWatchingAdapter()
                                context.notifySubAdapterWithStreamIDAfterResumeSeries(streamIDList)
                            }
                        } else {
                            if (context is DashboardTVActivity) {
                                context.notifyTopPicksAdapter()
                                context.notifySeriesContinueWatchingAdapter()
                                notifyDataSetChanged()
                            }
                        }
                    }
                }

            } else {
                // The existing favorites row is reused and its fields are overwritten. The counter
                // follows the new list, so 3 favorite series give a counter of 3.
                categoriesList[0].liveStreamCategoryName =
                    favoriteSeriesModelClass.liveStreamCategoryName
                categoriesList[0].liveStreamCategoryID =
                    favoriteSeriesModelClass.liveStreamCategoryID
                categoriesList[0].seriesList = favoriteSeriesModelClass.seriesList
                categoriesList[0].liveStreamCounter = favoriteSeriesModelClass.seriesList.size
                // The context is cast directly here, so this path requires a DashboardTVActivity.
                if (AppConst.isSeriesFragmentResumedFrom == "search" || AppConst.isSeriesFragmentResumedFrom == "Top_Picks_Adapter") {
                    (context as DashboardTVActivity).notifyTopPicksAdapterAfterResume(streamIDList)
                    context.notifySeriesContinueWatchingAdapter()
                    notifyDataSetChanged()
                } else {
                    // In mode 0 only row 0 and the dashboard row for categoryID are refreshed, and
                    // categoryID must be non-null.
                    if (mode == 0) {
                        if (context is DashboardTVActivity) {
                            notifyItemChanged(0)
                            context.notifySeriesRowWithCategoryID(categoryID!!)
                        }
                    } else {
                        // For a nonzero mode, notifications are sent only when the resume source
                        // is the empty string. For any other source, row 0 is updated in the list
                        // but no notify call is made from here.
                        if (AppConst.isSeriesFragmentResumedFrom == "") {
                            if (context is DashboardTVActivity) {
                                notifyItemChanged(0)
                                context.notifyTopPicksAdapter()
                                context.notifySeriesContinueWatchingAdapter()
                                context.notifySubAdapterWithStreamIDAfterResumeSeries(streamIDList)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts the favorites row or overwrites the existing one, then refreshes the whole list. No
     * dashboard callbacks are made. Only the insertion is wrapped in try.
     */
    fun updateAdapterFromTopPicks(favoriteSeriesModelClass: SeriesModelClass) {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID!! != "-1") {
                try {
                    categoriesList.add(0, favoriteSeriesModelClass)
                    notifyDataSetChanged()
                } catch (_: Exception) {
                }
            } else {
                categoriesList[0].liveStreamCategoryName =
                    favoriteSeriesModelClass.liveStreamCategoryName
                categoriesList[0].liveStreamCategoryID =
                    favoriteSeriesModelClass.liveStreamCategoryID
                categoriesList[0].seriesList = favoriteSeriesModelClass.seriesList
                categoriesList[0].liveStreamCounter = favoriteSeriesModelClass.seriesList.size
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Inserts the favorites row at index 0, or overwrites the one already there. resumedFrom
     * chooses which other dashboard adapters are refreshed, and mode 1 reports the first
     * insertion.
     */
    fun addFavoritesInAdapter(
        favoriteSeriesModelClass: SeriesModelClass,
        mode: Int,
        resumedFrom: String?,
        isFavShowing: String?,
        streamID: String?
    ) {
        if (categoriesList.size > 0) {
            // The insertion path runs in one try, so an exception after notifyItemInserted
            // silently skips the remaining callbacks.
            if (categoriesList[0].liveStreamCategoryID!! != "-1") {
                try {
                    categoriesList.add(0, favoriteSeriesModelClass)
                    notifyItemInserted(0)
                    if (mode == 1) {
                        if (context is DashboardTVActivity) {
                            context.favoriteRowInsertedSeriesFirstTime(resumedFrom)
                            context.notifyTopPicksAdapter(streamID.toString())
                            context.notifySeriesContinueWatchingAdapterFavorites(streamID)
                        }
                    } else {
                        // Coming from top picks, this list and continue watching are refreshed but
                        // top picks is not. Coming from continue watching, the reverse applies.
                        if (resumedFrom == "top_picks") {
                            notifyDataSetChanged()
                            if (context is DashboardTVActivity) {
                                context.notifySeriesContinueWatchingAdapter()
                            }
                        } else if (resumedFrom == "continue_watching") {
                            notifyDataSetChanged()
                            if (context is DashboardTVActivity) {
                                context.notifyTopPicksAdapter()
                            }
                        } else {
                            // For a Firebase update with mode below 2, the favorites' series IDs
                            // are collected, skipping null entries and null IDs. For example, IDs
                            // 7, null and 9 give ["7", "9"], which is passed to top picks. Mode 2
                            // or more does a plain refresh instead.
                            if (resumedFrom == "updateFromfirebase") {
                                if (mode < 2) {
                                    val streamIDList: ArrayList<String> = ArrayList()
                                    try {
                                        if (favoriteSeriesModelClass.seriesList.isNotEmpty()) {
                                            for (series in favoriteSeriesModelClass.seriesList) {
                                                if (series != null && series.seriesID != null) {
                                                    streamIDList.add(series.seriesID.toString())
                                                }
                                            }
                                        }
                                    } catch (_: Exception) {
                                    }
                                    (context as DashboardTVActivity).notifyTopPicksAdapterAfterResume(
                                        streamIDList
                                    )
                                    context.favoriteRowInsertedSeriesFirstTime(resumedFrom)
                                    context.notifySeriesContinueWatchingAdapterFavorites(streamID)
                                } else {
                                    (context as DashboardTVActivity).notifyTopPicksAdapter()
                                    context.notifySeriesContinueWatchingAdapter()
                                }
                                // The shared AppConst IDs are copied into a new list before being
                                // handed over. The AppConst collection itself is not cleared here.
                                if (AppConst.seriesStreamIDsToNotify.isNotEmpty()) {
                                    val streamIDList = ArrayList<String>()
                                    streamIDList.addAll(AppConst.seriesStreamIDsToNotify)
                                    context.notifySubAdapterWithStreamIDAfterResumeSeries(
                                        streamIDList
                                    )
                                }
                            } else if (resumedFrom == "resumed") {
                                (context as DashboardTVActivity).notifyTopPicksAdapter(streamID.toString())
                                context.notifySeriesContinueWatchingAdapterFavorites(streamID)
                                context.favoriteRowInsertedSeriesFirstTime(resumedFrom)
                            } else {
                                (context as DashboardTVActivity).notifyTopPicksAdapter(streamID.toString())
                                context.notifySeriesContinueWatchingAdapterFavorites(streamID)
                            }
                        }
                    }
                } catch (_: Exception) {
                }
            } else {
                // An existing favorites row is overwritten in place and refreshed through
                // notifyItemChanged(0) before any source-specific work.
                categoriesList[0].liveStreamCategoryName =
                    favoriteSeriesModelClass.liveStreamCategoryName
                categoriesList[0].liveStreamCategoryID =
                    favoriteSeriesModelClass.liveStreamCategoryID
                categoriesList[0].seriesList = favoriteSeriesModelClass.seriesList
                categoriesList[0].liveStreamCounter = favoriteSeriesModelClass.seriesList.size
                notifyItemChanged(0)
                // Unlike the insertion path, only the empty string is handled as the default. A
                // null or unlisted resumedFrom gets just the row-0 refresh.
                when (resumedFrom) {
                    "updateFromfirebase" -> {
                        try {
                            if (context is DashboardTVActivity) {
                                context.notifyTopPicksAdapter(streamID)
                                context.notifySeriesContinueWatchingAdapterFavorites(streamID)
                            }
                            if (AppConst.seriesStreamIDsToNotify.isNotEmpty()) {
                                val streamIDList = ArrayList<String>()
                                streamIDList.addAll(AppConst.seriesStreamIDsToNotify)
                                (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeSeries(
                                    streamIDList
                                )
                            }
                        } catch (_: Exception) {
                        }
                    }
                    "top_picks" -> {
                        notifyDataSetChanged()
                        if (context is DashboardTVActivity) {
                            context.notifySeriesContinueWatchingAdapter()
                        }
                    }
                    "continue_watching" -> {
                        notifyDataSetChanged()
                        if (context is DashboardTVActivity) {
                            context.notifyTopPicksAdapter()
                        }
                    }
                    "" -> {
                        (context as DashboardTVActivity).notifyTopPicksAdapter(streamID.toString())
                        context.notifySeriesContinueWatchingAdapterFavorites(streamID)
                    }
                }
            }
        }
    }
}
