/*
 * Shows the movie dashboard as a vertical list of category rows, each holding a horizontal D-pad
 * strip of posters built by MoviePosterAdapter. The adapter owns categoriesList and changes it in
 * place. The favorites row is marked by liveStreamCategoryID "-1" and is only ever inserted at,
 * read from or removed from index 0. The add, update and remove methods change that row and then
 * call back into DashboardTVActivity, when the context is one, so the top picks, continue watching
 * and other rows redraw. Some paths also read the global AppConst.moviesStreamIDsToNotify and
 * AppConst.isMoviesFragmentResumedFrom to choose which rows to refresh.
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
import com.prilaren.iptvstreamingtvboxapp.model.MoviesModelClass
import com.prilaren.iptvstreamingtvboxapp.utils.AppConst
import com.prilaren.iptvstreamingtvboxapp.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.ParentAlignment

import java.util.ArrayList

/**
 * The list passed in is the adapter's own backing list: every add, remove and in-place edit below
 * changes it directly and then sends the matching notify call. The color view, handler, lifecycle
 * scope, Firebase reference and rootNode are not used for rows; they are handed unchanged to each
 * row's MoviePosterAdapter.
 */
class MovieCategoriesAdapter(
    private val context: Context,
    private val categoriesList: ArrayList<MoviesModelClass>,
    private val posterBGColorPalleteView: View,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String
) : RecyclerView.Adapter<MovieCategoriesAdapter.ViewHolder>() {

    /**
     * Only the layout file differs between locales; both must hold the ids the ViewHolder looks
     * up. The locale is checked once per created holder, so a change of locale only reaches
     * holders created after it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View

        if (Common.isSelectedLocaleRTL(context)) {
            view = LayoutInflater.from(context)
                .inflate(R.layout.poster_layout_rtl, parent, false)
            return ViewHolder(view)
        } else {
            view = LayoutInflater.from(context)
                .inflate(R.layout.poster, parent, false)
            return ViewHolder(view)
        }
    }

    /**
     * The three views are found once when the holder is created and reused on every bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mainRecyclerView: DpadRecyclerView = itemView.findViewById(R.id.mainRecyclerView)
        var categoryName: TextView = itemView.findViewById(R.id.category_name)
        var rootContainer: ConstraintLayout = itemView.findViewById(R.id.rootContainer)
    }


    /**
     * A row whose moviesList is empty is hidden with GONE but stays in the list, so list indices
     * still match adapter positions. Because holders are recycled, the visible branch must set all
     * three views back to VISIBLE. Any exception in the bind ends up in the catch below, which
     * leaves the holder as it was.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            if (categoriesList[position].moviesList.size > 0) {
                holder.rootContainer.visibility = View.VISIBLE
                holder.categoryName.visibility = View.VISIBLE
                holder.mainRecyclerView.visibility = View.VISIBLE
                // The title count depends on the row. The favorites row ("-1") counts its loaded
                // movies. Other rows use liveStreamCounter, or 0 when it is null. For example,
                // favorites with 4 movies show 4, and a category whose counter is null shows 0
                // even when posters are loaded.
                if (Common.isSelectedLocaleRTL(context)) {
                    val count = if (categoriesList[position].liveStreamCategoryID == "-1") {
                        categoriesList[position].moviesList.size
                    } else {
                        categoriesList[position].liveStreamCounter ?: 0
                    }

                    // The RTL string takes the count first and the name second, the opposite of
                    // the LTR string below.
                    holder.categoryName.setText(
                        context.getString(
                            R.string.vod_title_count_rtl,
                            count.toString(),
                            categoriesList[position].liveStreamCategoryName
                        )
                    )
                } else {
                    val count = if (categoriesList[position].liveStreamCategoryID == "-1") {
                        categoriesList[position].moviesList.size
                    } else {
                        categoriesList[position].liveStreamCounter ?: 0
                    }

                    holder.categoryName.setText(
                        context.getString(
                            R.string.vod_title_count,
                            categoriesList[position].liveStreamCategoryName,
                            count.toString()
                        )
                    )
                }
                // Extra space is laid out before the first visible poster, half the strip's
                // current width, and none after it. For example, a strip 1600 px wide keeps 800 px
                // of posters ready on the start side.
                holder.mainRecyclerView.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                    override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                        val width = holder.mainRecyclerView.width
                        return width / 2
                    }

                    override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                        return 0
                    }
                })

                // currentIndexPosition must be non-null here. If it is null, the throw lands in
                // the catch below and the strip is never given an adapter. The last argument is
                // the title shown by the poster adapter and always uses liveStreamCounter (0 when
                // null), for example "Action (12)", even for the favorites row.
                val adapter = MoviePosterAdapter(
                    context,
                    categoriesList[position].moviesList,
                    posterBGColorPalleteView,
                    categoriesList[position].currentIndexPosition!!,
                    liveStreamDBHandler,
                    lifecycleScope,
                    firebaseDBReference,
                    rootNode,
                    categoriesList[position].liveStreamCategoryName + " (" + (categoriesList[position].liveStreamCounter ?: 0) + ")"
                )
                // The spacing is 35 passed through Common.convertDpToPixel, so the real gap
                // depends on screen density.
                val itemSpacingPixels = Common.convertDpToPixel(35, context)
                // The focused poster is aligned against the parent with Edge.MIN, using the 35 dp
                // spacing as the offset and 0.45f as the fraction. It is applied again on every
                // bind because recycled strips may still carry settings from an earlier row.
                val layoutConfig = ParentAlignment(
                    ParentAlignment.Edge.MIN,
                    itemSpacingPixels,
                    0.45f,
                    true,
                    false
                )
                holder.mainRecyclerView.setParentAlignment(layoutConfig, true)
                // One interpolator instance is shared by every scroll of this strip.
                val interpolator = LinearInterpolator()
                // Every smooth scroll lasts 200 ms with linear speed, whatever its distance. A
                // short step and a long jump therefore take the same time.
                val behavior = object : DpadRecyclerView.SmoothScrollBehavior {
                    override fun configSmoothScrollByDuration(distanceX: Int, distanceY: Int): Int {
                        return 200
                    }

                    override fun configSmoothScrollByInterpolator(
                        distanceX: Int,
                        distanceY: Int
                    ): Interpolator? {
                        return interpolator
                    }
                }
                holder.mainRecyclerView.setSmoothScrollBehavior(behavior)
                // With both flags false, D-pad focus cannot leave the strip past its first or last
                // poster.
                holder.mainRecyclerView.setFocusOutAllowed(false, false)


                // The adapter is set after the layout settings, so the first layout already uses
                // them. A new adapter instance is made on each bind.
                holder.mainRecyclerView.setAdapter(adapter)
            } else {
                holder.rootContainer.visibility = View.GONE
                holder.categoryName.visibility = View.GONE
                holder.mainRecyclerView.visibility = View.GONE
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Hidden empty rows are counted too, since they stay in the list.
     */
    override fun getItemCount(): Int {
        return categoriesList.size
    }

    /**
     * New rows are appended after the current ones. For example, with 10 rows and 5 new ones the
     * range inserted is (10, 5). The dashboard loader is hidden only once the insert has been
     * notified.
     */
    fun addMoreData(newMoviesList: ArrayList<MoviesModelClass>) {
        try {
            val oldSize = categoriesList.size
            categoriesList.addAll(newMoviesList)
            notifyItemRangeInserted(oldSize, newMoviesList.size)
            if (context is DashboardTVActivity) {
                context.hideLoader()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Nothing happens on an empty list. With no favorites row yet, the given model is inserted at
     * index 0. Otherwise the fields of the existing row 0 are overwritten in place. In both paths,
     * from (and check) choose which other dashboard adapters are refreshed afterwards.
     */
    fun addFavoritesInAdapter(
        favoriteMovieModelClass: MoviesModelClass,
        check: Int,
        from: String?,
        fromStreamID: String?,
        streamID: String?
    ) {
        if (categoriesList.size > 0) {
            // If favorite category is not added
            if (categoriesList[0].liveStreamCategoryID!! != "-1") {
                try {
                    categoriesList.add(0, favoriteMovieModelClass)
                    notifyItemInserted(0)
                    // When check is 1, the activity is told this is the first insert and then
                    // refreshes the given streamID in top picks and continue watching. The return
                    // only skips these callbacks; the insert has already happened.
                    if (check == 1) {
                        if (context !is DashboardTVActivity) return
                        context.favoriteRowInsertedMoviesFirstTime(from)
                        context.notifyTopPicksAdapter(streamID.toString())
                        context.notifyMoviesContinueWatchingAdapterFavorites(
                            streamID
                        )
                    } else if (from == "top_picks") {
                        // favorite row moved to top so notify all
                        notifyDataSetChanged()
                        // The whole list is redrawn because every row moved down by one. Only
                        // continue watching is refreshed, since the change came from top picks.
                        if (context is DashboardTVActivity) {
                            context.notifyMoviesContinueWatchingAdapter()
                        }

                    } else if (from == "continue_watching") {
                        // favorite row moved to top so notify all
                        notifyDataSetChanged()
                        // This mirrors the top_picks branch, but top picks is refreshed instead of
                        // continue watching.
                        if (context is DashboardTVActivity) {
                            context.notifyTopPicksAdapter()
                        }
                    } else if (from == "updateFromfirebase") {
                        // When check is below 2, the stream IDs of the favorites are collected and
                        // sent to top picks, skipping null movies and null IDs. A failure while
                        // collecting leaves the IDs gathered so far and goes on.
                        if (check < 2) {
                            val moviesStreamIDs = ArrayList<String>()
                            try {
                                if (favoriteMovieModelClass.moviesList.isNotEmpty()) {
                                    for (movies in favoriteMovieModelClass.moviesList) {
                                        movies?.let {
                                            if (it.streamId != null) {
                                                moviesStreamIDs.add(it.streamId.toString())
                                            }
                                        }
                                    }
                                }
                            } catch (_: Exception) {
                            }
                            (context as DashboardTVActivity).notifyTopPicksAdapterAfterResume(
                                moviesStreamIDs
                            )
                            context.favoriteRowInsertedMoviesFirstTime(
                                from
                            )

                            context.notifyMoviesContinueWatchingAdapterFavorites(
                                streamID
                            )
                            // The global ID set is copied into a new list first, so the activity
                            // works on a snapshot rather than on AppConst.moviesStreamIDsToNotify
                            // itself.
                            if (AppConst.moviesStreamIDsToNotify.isNotEmpty()) {
                                val moviesStreamIDs1 = ArrayList<String>()
                                moviesStreamIDs1.addAll(AppConst.moviesStreamIDsToNotify)
                                context.notifySubAdapterWithStreamIDAfterResumeMovies(
                                    moviesStreamIDs1
                                )
                            }
                        } else {
                            (context as DashboardTVActivity).notifyTopPicksAdapter()

                            // When check is 2 or more, top picks and continue watching are
                            // refreshed as a whole and are not given IDs.
                            context.notifyMoviesContinueWatchingAdapter()
                            if (AppConst.moviesStreamIDsToNotify.isNotEmpty()) {
                                val moviesStreamIDs1 = ArrayList<String>()
                                moviesStreamIDs1.addAll(AppConst.moviesStreamIDsToNotify)
                                context.notifySubAdapterWithStreamIDAfterResumeMovies(
                                    moviesStreamIDs1
                                )
                            }
                        }
                    } else if (from == "resumed") {
                        (context as DashboardTVActivity).notifyTopPicksAdapter(streamID.toString())
                        context.notifyMoviesContinueWatchingAdapterFavorites(
                            streamID
                        )
                        context.favoriteRowInsertedMoviesFirstTime(from)
                    } else {
                        (context as DashboardTVActivity).notifyTopPicksAdapter(streamID.toString())
                        context.notifyMoviesContinueWatchingAdapterFavorites(
                            streamID
                        )
                    }

                } catch (e: Exception) {

                }
            } else {
                // Editing the same object keeps row 0 in place. liveStreamCounter is taken from
                // the new list, so 3 favorites give a counter of 3 and the title shows 3.
                val moviesModelClass = categoriesList[0]
                moviesModelClass.liveStreamCategoryName =
                    favoriteMovieModelClass.liveStreamCategoryName
                moviesModelClass.liveStreamCategoryID =
                    favoriteMovieModelClass.liveStreamCategoryID
                moviesModelClass.moviesList = favoriteMovieModelClass.moviesList
                moviesModelClass.liveStreamCounter = favoriteMovieModelClass.moviesList.size
                // simply change data of index 0
                categoriesList[0] = moviesModelClass
                // notify item at index 0
                notifyItemChanged(0)
                // When from is null, only row 0 is redrawn and no other adapter is told. A value
                // matching no branch below acts the same way.
                if (from == null) return
                when (from) {
                    "top_picks" -> {
                        // simply notify all data
                        notifyDataSetChanged()
                        if (context is DashboardTVActivity) {
                            context.notifyMoviesContinueWatchingAdapter()
                        }
                    }

                    "continue_watching" -> {
                        // simply notify all data
                        notifyDataSetChanged()
                        if (context is DashboardTVActivity) {
                            context.notifyTopPicksAdapter()
                        }
                    }

                    "" -> {
                        (context as DashboardTVActivity).notifyTopPicksAdapter(streamID.toString())
                        context.notifyMoviesContinueWatchingAdapterFavorites(
                            streamID
                        )


                    }

                    "updateFromfirebase" -> {
                        // This path has no check split. The stream ID and the global ID list are
                        // passed on whenever they are present.
                        try {
                            if (context is DashboardTVActivity) {
                                context.notifyTopPicksAdapter(streamID)
                                context.notifyMoviesContinueWatchingAdapterFavorites(
                                    streamID
                                )
                            }
                            if (AppConst.moviesStreamIDsToNotify.isNotEmpty()) {
                                val moviesStreamIDs = ArrayList<String>()
                                moviesStreamIDs.addAll(AppConst.moviesStreamIDsToNotify)
                                (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeMovies(
                                    moviesStreamIDs
                                )
                            }
                        } catch (_: Exception) {
                        }
                    }
                }

            }
        }
    }

    /**
     * Only the first row with a matching ID is redrawn. If no row matches, nothing happens.
     */
    fun notifyRowWithCategoryID(categoryID: String) {
        for (i in categoriesList.indices) {
            val moviesModelClass = categoriesList[i]
            if (moviesModelClass.liveStreamCategoryID == categoryID) {
                notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * Only removes row 0 when it is the favorites row. When check is 1, the activity gets the
     * given position so it can react to the removal.
     */
    fun removeFavoritesRowFromAdapter(check: Int, position: Int) {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID == "-1") {
                categoriesList.removeAt(0)
                notifyItemRemoved(0)
                if (check == 1) {
                    (context as DashboardTVActivity).favoriteRowRemovedMovies(position)
                }
            }
        }
    }

    /**
     * Same removal test, but the whole list is redrawn and the activity is not called.
     */
    fun removeFavoritesRowFromTopPicks() {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID == "-1") {
                categoriesList.removeAt(0)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Returns true only when a favorites row was at index 0 and has been removed, so the caller
     * can tell whether anything changed.
     */
    fun removeFavoriteRow(): Boolean {
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID == "-1") {
                categoriesList.removeAt(0)
                notifyItemRemoved(0)
                return true
            }
        }
        return false
    }

    /**
     * Inserts the favorites row or overwrites row 0 in place like addFavoritesInAdapter, but
     * always redraws the whole list and calls no other adapter.
     */
    fun updateAdapterFromTopPicks(favoriteMovieModelClass: MoviesModelClass) {
        if (categoriesList.size > 0) {
            // If favorite category is not added
            if (categoriesList[0].liveStreamCategoryID!! != "-1") {
                try {
                    categoriesList.add(0, favoriteMovieModelClass)
                    notifyDataSetChanged()
                } catch (_: Exception) {

                }
            } else {
                val moviesModelClass = categoriesList[0]
                moviesModelClass.liveStreamCategoryName =
                    favoriteMovieModelClass.liveStreamCategoryName
                moviesModelClass.liveStreamCategoryID =
                    favoriteMovieModelClass.liveStreamCategoryID
                moviesModelClass.moviesList = favoriteMovieModelClass.moviesList
                moviesModelClass.liveStreamCounter = favoriteMovieModelClass.moviesList.size
                // simply change data of index 0
                categoriesList[0] = moviesModelClass
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Called after the movies screen resumes. It inserts or refreshes the favorites row, then uses
     * AppConst.isMoviesFragmentResumedFrom and check to decide which rows and adapters to refresh.
     * Nothing happens when the list is empty.
     */
    fun updateAdapterAfterResume(
        favoriteMovieModelClass: MoviesModelClass,
        check: Int,
        lastSelectedCategoryID: String?,
        moviesStreamIDs: ArrayList<String>
    ) {
        if (categoriesList.size > 0) {
            // If favorite category is not added
            if (categoriesList[0].liveStreamCategoryID!! != "-1") {
                // The row is inserted before any branch below. In every branch, the view is only
                // told about the change when the context is DashboardTVActivity.
                categoriesList.add(0, favoriteMovieModelClass)


                // When coming back from search or from a top picks item, top picks gets the full
                // stream ID list, and this list is redrawn whole.
                if (AppConst.isMoviesFragmentResumedFrom == "search" || AppConst.isMoviesFragmentResumedFrom == "Top_Picks_Adapter") {

                    if (context is DashboardTVActivity) {
                        context.notifyTopPicksAdapterAfterResume(
                            moviesStreamIDs
                        )

                        context.notifyMoviesContinueWatchingAdapter()
                        // favorite row moved to top so notify all
                        notifyDataSetChanged()
                    }
                } else {
                    // When check is 1, the insert is notified and the row of the last selected
                    // category is redrawn, so lastSelectedCategoryID must be non-null. The
                    // activity is then told of a first insert with an empty from.
                    if (check == 1) {
                        notifyItemInserted(0)
                        if (context is DashboardTVActivity) {
                            context.notifyTopPicksAdapter()
                            context.notifyMoviesContinueWatchingAdapter()
                            context.notifyMoviesRowWithCategoryID(
                                lastSelectedCategoryID!!
                            )
                            context.favoriteRowInsertedMoviesFirstTime("")
                        }
                    } else {
                        val moviesModelClass = categoriesList[0]
                        moviesModelClass.liveStreamCategoryName =
                            favoriteMovieModelClass.liveStreamCategoryName
                        moviesModelClass.liveStreamCategoryID =
                            favoriteMovieModelClass.liveStreamCategoryID
                        moviesModelClass.moviesList = favoriteMovieModelClass.moviesList
                        moviesModelClass.liveStreamCounter = favoriteMovieModelClass.moviesList.size
                        categoriesList[0] = moviesModelClass
                        // A check of 0 redraws everything. Any other value except 1, handled
                        // above, notifies the insert at 0 and passes the stream IDs on to the
                        // sub-adapters.
                        when (check) {
                            0 -> {
                                if (context is DashboardTVActivity) {
                                    context.notifyTopPicksAdapter()
                                    context.notifyMoviesContinueWatchingAdapter()
                                    notifyDataSetChanged()
                                }
                            }

                            else -> {
                                notifyItemInserted(0)
                                if (context is DashboardTVActivity) {
                                    context.notifyTopPicksAdapter()
                                    context.notifyMoviesContinueWatchingAdapter()
                                    context.notifySubAdapterWithStreamIDAfterResumeMovies(
                                        moviesStreamIDs
                                    )
                                }
                            }
                        }
                    }
                }
            } else {
                // The favorites row already exists, so its fields are overwritten in place, and
                // the counter is set to the size of the new list.
                val moviesModelClass = categoriesList[0]
                moviesModelClass.liveStreamCategoryName =
                    favoriteMovieModelClass.liveStreamCategoryName
                moviesModelClass.liveStreamCategoryID =
                    favoriteMovieModelClass.liveStreamCategoryID
                moviesModelClass.moviesList = favoriteMovieModelClass.moviesList
                moviesModelClass.liveStreamCounter = favoriteMovieModelClass.moviesList.size
                categoriesList[0] = moviesModelClass
                // This matches the search and top picks case of the insert path, but here the
                // context is cast directly.
                if (AppConst.isMoviesFragmentResumedFrom == "search" || AppConst.isMoviesFragmentResumedFrom == "Top_Picks_Adapter") {
                    (context as DashboardTVActivity).notifyTopPicksAdapterAfterResume(
                        moviesStreamIDs
                    )

                    context.notifyMoviesContinueWatchingAdapter()
                    notifyDataSetChanged()
                } else {
                    when (check) {
                        0 -> {
                            if (context is DashboardTVActivity) {
                                // When check is 0, only row 0 and the last selected category row
                                // are redrawn. lastSelectedCategoryID must be non-null.
                                notifyItemChanged(0)
                                context.notifyMoviesRowWithCategoryID(
                                    lastSelectedCategoryID!!
                                )
                            }
                        }

                        else -> {
                            // For any other check, something is refreshed only when
                            // isMoviesFragmentResumedFrom is empty. For any other value, the list
                            // is changed but no notify call is made.
                            if (AppConst.isMoviesFragmentResumedFrom == "") {
                                if (context is DashboardTVActivity) {
                                    notifyItemChanged(0)
                                    context.notifyTopPicksAdapter()
                                    context.notifyMoviesContinueWatchingAdapter()
                                    context.notifySubAdapterWithStreamIDAfterResumeMovies(
                                        moviesStreamIDs
                                    )
                                }
                            }
                        }
                    }
                }

            }
        }
    }
}
