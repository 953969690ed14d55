/*
 * Builds the home screen from the local database: fixed strips for top picks and continue
 * watching, then one vertical list of movie category rows followed by series category rows, each
 * led by a favourites row when favourites exist. Favourite changes arrive from three paths (a long
 * press in a poster strip through favouriteToggled, a Firebase change under this user's node, and
 * a return to the screen through onResume), and all end in favouritesChanged. That method rebuilds
 * the favourites row and re-notifies every strip showing a changed ID. load must create the
 * category adapters first; until then the other paths return early.
 */
package com.prilaren.iptvstreamingtvboxapp.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.prilaren.iptvstreamingtvboxapp.R
import com.prilaren.iptvstreamingtvboxapp.adapter.MovieCategoriesAdapter
import com.prilaren.iptvstreamingtvboxapp.adapter.MoviePosterAdapter
import com.prilaren.iptvstreamingtvboxapp.adapter.PosterAdapter
import com.prilaren.iptvstreamingtvboxapp.adapter.SeriesCategoriesAdapter
import com.prilaren.iptvstreamingtvboxapp.adapter.SeriesPosterAdapter
import com.prilaren.iptvstreamingtvboxapp.callback.SeriesStreamsCallback
import com.prilaren.iptvstreamingtvboxapp.callback.VodStreamsCallback
import com.prilaren.iptvstreamingtvboxapp.model.MoviesModelClass
import com.prilaren.iptvstreamingtvboxapp.model.SeriesModelClass
import com.prilaren.iptvstreamingtvboxapp.utils.AppConst
import com.prilaren.iptvstreamingtvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/** Home screen: top picks, continue watching, category rows (favourites first in each list). */
class DashboardTVActivity : BaseActivity() {
    /**
     * Non-null because BaseActivity.onCreate creates the handler before this class's onCreate
     * runs; it is a getter, so the field is read at use time and not while the activity is
     * constructed.
     */
    private val db get() = Common.liveStreamDBHandler!!
    private val firebase = FirebaseDatabase.getInstance().reference
    /**
     * Firebase key of this login's favourites: "user_" plus the saved user ID, or "user_0" when
     * none is saved. onCreate sets it before any strip adapter or listener reads it.
     */
    private var rootNode = ""
    private val backdrop get() = findViewById<View>(R.id.posterBGColorPalleteView)
    private val rows get() = findViewById<RecyclerView>(R.id.category_rows)
    /**
     * Lazy, so these adapters are built inside onCreate after the content view and rootNode are
     * set; their lists come from the intent extras that ImportDataActivity puts.
     */
    private val topMovies by lazy { movies(extra(AppConst.TOP_PICKS_MOVIES), R.string.top_picks) }
    private val topSeries by lazy { series(extra(AppConst.TOP_PICKS_SERIES), R.string.top_picks) }
    /**
     * These start empty; reload fills them from the database.
     */
    private val cwMovies by lazy { movies(ArrayList(), R.string.continue_watching_movies) }
    private val cwSeries by lazy { series(ArrayList(), R.string.continue_watching_series) }
    /**
     * Backing lists of the two category adapters, also read by favouriteIDs and refresh to map
     * positions back to categories.
     */
    private val movieRows = ArrayList<MoviesModelClass>()
    private val seriesRows = ArrayList<SeriesModelClass>()
    private var movieAdapter: MovieCategoriesAdapter? = null
    private var seriesAdapter: SeriesCategoriesAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        rootNode = "user_" + getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, MODE_PRIVATE)
            .getInt(AppConst.LOGIN_PREF_USER_ID, 0)
        findViewById<View>(R.id.tv_guide).setOnClickListener {
            lifecycleScope.launch {
                // The favourite live IDs are read off the main thread and stored for the guide
                // screen before it starts.
                AppConst.liveFavouritesList = withContext(Dispatchers.IO) { db.getFavouriteIDs("live") }
                startActivity(Intent(this@DashboardTVActivity, TVGuideActivity::class.java))
            }
        }
        findViewById<View>(R.id.settings).setOnClickListener { startActivity(Intent(this, SettingsActivity::class.java)) }
        strip(R.id.top_picks, R.string.top_picks, ConcatAdapter(topMovies, topSeries))
        strip(R.id.continue_watching_movies, R.string.continue_watching_movies, cwMovies)
        strip(R.id.continue_watching_series, R.string.continue_watching_series, cwSeries)
        lifecycleScope.launch { load() }
    }

    /**
     * Falls back to an empty list when the extra is absent, so a missing top pick list shows an
     * empty strip instead of failing.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> extra(name: String) = intent.getSerializableExtra(name) as ArrayList<T?>? ?: ArrayList()

    private fun movies(list: ArrayList<VodStreamsCallback?>, title: Int) =
        MoviePosterAdapter(this, list, backdrop, 0, db, lifecycleScope, firebase, rootNode, getString(title))

    private fun series(list: ArrayList<SeriesStreamsCallback?>, title: Int) =
        SeriesPosterAdapter(this, list, backdrop, 0, lifecycleScope, db, firebase, rootNode, getString(title))

    private fun strip(id: Int, title: Int, adapter: RecyclerView.Adapter<*>) {
        val row = findViewById<View>(id)
        row.findViewById<TextView>(R.id.category_name).setText(title)
        row.findViewById<RecyclerView>(R.id.mainRecyclerView).adapter = adapter
    }

    /** Shows the first page of each category list, then the others page by page. */
    private suspend fun load() {
        // Both category lists and both favourites rows are read on the IO dispatcher. A favourites
        // row (ID "-1") is put at index 0 only when it has items, and favouriteIDs relies on that
        // position.
        val (movies, series) = withContext(Dispatchers.IO) {
            db.getMovieCategories().apply { moviesFavourites().takeIf { it.moviesList.isNotEmpty() }?.let { add(0, it) } } to
                db.getSeriesCategories().apply { seriesFavourites().takeIf { it.seriesList.isNotEmpty() }?.let { add(0, it) } }
        }
        // Only the first PAGE rows go into the adapters before they are shown, so the screen
        // appears without waiting for every category.
        movieRows.addAll(movies.take(PAGE))
        seriesRows.addAll(series.take(PAGE))
        movieAdapter = MovieCategoriesAdapter(this, movieRows, backdrop, lifecycleScope, db, firebase, rootNode)
        seriesAdapter = SeriesCategoriesAdapter(this, seriesRows, backdrop, lifecycleScope, db, firebase, rootNode)
        showAll(ConcatAdapter(movieAdapter, seriesAdapter))
        notifyTopPicksAdapter()
        notifyMoviesContinueWatchingAdapter()
        notifySeriesContinueWatchingAdapter()
        // Registered only after both adapters exist, so Firebase callbacks never find them null.
        firebase.child(rootNode).addValueEventListener(firebaseListener)
        // Example: 12 movie categories show 5 at once, then a page of 5 and a page of 2. yield
        // lets the main thread draw and handle input between pages.
        for (page in movies.drop(PAGE).chunked(PAGE)) { yield(); movieAdapter?.addMoreData(ArrayList(page)) }
        for (page in series.drop(PAGE).chunked(PAGE)) { yield(); seriesAdapter?.addMoreData(ArrayList(page)) }
        hideLoader()
    }

    /** The rows (in the scroll view) show all, also one inserted on top. */
    private fun showAll(adapter: ConcatAdapter) {
        rows.layoutManager = LinearLayoutManager(this)
        rows.adapter = adapter
        // An insert at position 0, such as a favourites row appearing for the first time, scrolls
        // back to the top so the new row is visible.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (positionStart == 0) rows.scrollToPosition(0)
            }
        })
    }

    /**
     * The synthetic favourites category; "-1" is what load and favouriteIDs use to tell it from
     * the panel's categories. It reads the database, so callers run it on the IO dispatcher.
     */
    private fun moviesFavourites() = MoviesModelClass().apply {
        liveStreamCategoryID = "-1"
        liveStreamCategoryName = getString(R.string.favourites)
        moviesList = ArrayList(db.getFavouriteMovies())
    }

    private fun seriesFavourites() = SeriesModelClass().apply {
        liveStreamCategoryID = "-1"
        liveStreamCategoryName = getString(R.string.favourites)
        seriesList = ArrayList(db.getFavouriteSeries())
    }

    private fun MoviesModelClass.ids() = moviesList.map { it?.streamId.toString() }

    private fun SeriesModelClass.ids() = seriesList.map { it?.seriesID.toString() }

    /**
     * IDs in the current favourites row of the kind; empty when the first row is not the
     * favourites row. "movie" selects movies, and any other kind selects series.
     */
    private fun favouriteIDs(kind: String) = (if (kind == "movie") movieRows.firstOrNull()?.takeIf { it.liveStreamCategoryID == "-1" }?.ids()
    else seriesRows.firstOrNull()?.takeIf { it.liveStreamCategoryID == "-1" }?.ids()).orEmpty().toSet()

    /**
     * PosterAdapter calls this on each bind, so a poster's marker follows the favourites row as
     * shown, not the database.
     */
    fun isFavourite(kind: String, id: String) = id in favouriteIDs(kind)

    fun favouriteToggled(kind: String, id: String, added: Boolean, title: String) {
        // Maps the strip's title back to the source tag favouritesChanged expects; category rows
        // give "".
        val from = when (title) {
            getString(R.string.top_picks) -> "top_picks"
            getString(R.string.continue_watching_movies), getString(R.string.continue_watching_series) -> "continue_watching"
            else -> ""
        }
        // Position, within the movie or series adapter, of the category row that holds focus; 0
        // when focus is outside the rows, for instance in a top strip.
        val row = currentFocus?.let { rows.findContainingViewHolder(it) }?.bindingAdapterPosition ?: 0
        lifecycleScope.launch { favouritesChanged(kind, arrayListOf(id), from, added, row) }
    }

    /** Rebuilds [kind]'s favourites row after [ids] changed at [from] ("": category row [row]). */
    private suspend fun favouritesChanged(kind: String, ids: ArrayList<String>, from: String, added: Boolean, row: Int) {
        // Set only when exactly one ID changed; larger batches from sync leave it null.
        val id = ids.singleOrNull()
        // 1 for a toggle inside a category row, 0 otherwise; passed on to the adapter's insert.
        val check = if (from == "") 1 else 0
        if (kind == "movie") {
            val fav = withContext(Dispatchers.IO) { moviesFavourites() }
            AppConst.moviesStreamIDsToNotify = ids
            val a = movieAdapter ?: return
            // An empty favourites row is removed. A resume batch, or a removal from top picks,
            // updates the row in place. Every other case, Firebase changes included, inserts or
            // refreshes it.
            when {
                fav.moviesList.isEmpty() -> when (from) {
                    "" -> a.removeFavoritesRowFromAdapter(1, row)
                    "top_picks" -> a.removeFavoritesRowFromTopPicks()
                    else -> a.removeFavoriteRow()
                }
                from == "resumed" -> a.updateAdapterAfterResume(fav, 2, null, ids)
                from == "top_picks" && !added -> a.updateAdapterFromTopPicks(fav)
                else -> a.addFavoritesInAdapter(fav, check, from, null, id)
            }
            // After the row itself, the continue watching strip and every category strip holding a
            // changed ID rebind, so their markers match the new row.
            notifyMoviesContinueWatchingAdapterFavorites(id)
            notifySubAdapterWithStreamIDAfterResumeMovies(ids)
        } else {
            val fav = withContext(Dispatchers.IO) { seriesFavourites() }
            AppConst.seriesStreamIDsToNotify = ids
            val a = seriesAdapter ?: return
            when {
                fav.seriesList.isEmpty() -> when (from) {
                    "" -> a.removeFavoritesRowFromAdapter(1, row)
                    "top_picks" -> a.removeFavoritesRowFromTopPicks()
                    else -> a.removeFavoriteRow()
                }
                from == "resumed" -> a.updateAdapterAfterResume(fav, 2, null, ids)
                from == "top_picks" && !added -> a.updateAdapterFromTopPicks(fav)
                else -> a.addFavoritesInAdapter(fav, check, from, null, id)
            }
            notifySeriesContinueWatchingAdapterFavorites(id)
            notifySubAdapterWithStreamIDAfterResumeSeries(ids)
        }
        // Top picks hold both kinds, so they are notified for either.
        notifyTopPicksAdapterAfterResume(ids)
    }

    /** Another device's favourites: to the database, then to the rows. */
    private val firebaseListener = object : ValueEventListener {
        // Runs inside sync on the IO dispatcher. It applies the remote key set to the database and
        // returns the local set as it was before, so sync's difference is exactly what Firebase
        // changed. A toggle made here is already in the database when its Firebase write comes
        // back, so it yields no difference.
        override fun onDataChange(snapshot: DataSnapshot) = sync("updateFromfirebase") { kind ->
            val remote = snapshot.child(kind).children.mapNotNull { it.key }.toSet()
            val local = db.getFavouriteIDs(kind).toSet()
            (remote - local).forEach { db.addToFavourite(kind, it) }
            (local - remote).forEach { db.deleteFavourite(kind, it) }
            local
        }

        // Cancellation is ignored; the rows keep their last state.
        override fun onCancelled(error: DatabaseError) {}
    }

    override fun onResume() {
        super.onResume()
        // Skipped until load has built the rows.
        if (movieAdapter == null) return
        // The IDs shown now are taken on the main thread; sync then compares them with the
        // database, picking up changes made while this screen was not in front.
        val shown = listOf("movie", "series").associateWith { favouriteIDs(it) }
        sync("resumed") { shown.getValue(it) }
    }

    /** Shows the favourites that differ from [old] (run off the main thread). */
    private fun sync(from: String, old: (String) -> Set<String>) {
        lifecycleScope.launch {
            for (kind in listOf("movie", "series")) {
                val changed = withContext(Dispatchers.IO) {
                    val before = old(kind)
                    val now = db.getFavouriteIDs(kind).toSet()
                    ArrayList((now - before) + (before - now))
                }
                if (changed.isNotEmpty()) favouritesChanged(kind, changed, from, true, 0)
            }
        }
    }

    override fun onDestroy() {
        // The listener is an inner object holding this activity, so it is removed from the same
        // node it was added on.
        firebase.child(rootNode).removeEventListener(firebaseListener)
        super.onDestroy()
    }

    fun hideLoader() {
        findViewById<View>(R.id.loader).visibility = View.GONE
    }

    /**
     * null notifies every poster of both top pick strips.
     */
    fun notifyTopPicksAdapter(streamID: String? = null) = notifyTopPicks(streamID?.let { listOf(it) })

    fun notifyTopPicksAdapterAfterResume(streamIDs: ArrayList<String>) = notifyTopPicks(streamIDs)

    private fun notifyTopPicks(ids: List<String>?) {
        topMovies.notifyIDs(ids)
        topSeries.notifyIDs(ids)
    }

    fun notifyMoviesContinueWatchingAdapter() =
        reload(cwMovies, R.id.continue_watching_movies) { db.getContinueWatchingMovies() }

    fun notifySeriesContinueWatchingAdapter() =
        reload(cwSeries, R.id.continue_watching_series) { db.getContinueWatchingSeries() }

    /**
     * Replaces the strip's list wholesale, and hides its row while the database returns nothing.
     */
    private fun <T> reload(adapter: PosterAdapter<T>, rowID: Int, read: () -> List<T>) {
        lifecycleScope.launch {
            val items = withContext(Dispatchers.IO) { read() }
            adapter.list.clear()
            adapter.list.addAll(items)
            adapter.notifyDataSetChanged()
            findViewById<View>(rowID).visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    fun notifyMoviesContinueWatchingAdapterFavorites(streamID: String?) = cwMovies.notifyIDs(streamID?.let { listOf(it) })

    fun notifySeriesContinueWatchingAdapterFavorites(streamID: String?) = cwSeries.notifyIDs(streamID?.let { listOf(it) })

    fun notifySubAdapterWithStreamIDAfterResumeMovies(streamIDs: ArrayList<String>) =
        refresh(movieAdapter, 0, movieRows.map { it.ids() }, streamIDs)

    fun notifySubAdapterWithStreamIDAfterResumeSeries(streamIDs: ArrayList<String>) =
        refresh(seriesAdapter, movieRows.size, seriesRows.map { it.ids() }, streamIDs)

    /**
     * For each category row containing a changed ID: if the row is on screen, its poster strip
     * rebinds just those posters; otherwise the whole row is marked changed. offset turns an index
     * in movieRows or seriesRows into a position in the combined list, since series rows follow
     * movie rows.
     */
    private fun refresh(adapter: RecyclerView.Adapter<*>?, offset: Int, rowIDs: List<List<String>>, ids: List<String>) =
        rowIDs.forEachIndexed { i, row ->
            if (row.any { it in ids }) {
                val strip = rows.findViewHolderForAdapterPosition(offset + i)?.itemView?.findViewById<RecyclerView>(R.id.mainRecyclerView)
                (strip?.adapter as? PosterAdapter<*>)?.notifyIDs(ids) ?: adapter?.notifyItemChanged(i)
            }
        }

    fun notifyMoviesRowWithCategoryID(categoryID: String) {
        movieAdapter?.notifyRowWithCategoryID(categoryID)
    }

    fun notifySeriesRowWithCategoryID(categoryID: String) {
        seriesAdapter?.notifyRowWithCategoryID(categoryID)
    }

    fun favoriteRowInsertedMoviesFirstTime(from: String?) = showFocus()

    fun favoriteRowInsertedSeriesFirstTime(from: String?) = showFocus()

    /**
     * Posted, so focus is requested again after the layout pass that inserted the favourites row.
     */
    private fun showFocus() {
        val view = currentFocus ?: return
        view.post { view.parent.requestChildFocus(view, view) }
    }

    /**
     * Focuses the row above the removed favourites row, or the first row. For series,
     * movieRows.size moves past the movie rows; for example, series position 3 focuses
     * movieRows.size + 2.
     */
    fun favoriteRowRemovedMovies(position: Int) = focusRow(maxOf(position - 1, 0))

    fun favoriteRowRemovedSeries(position: Int) = focusRow(movieRows.size + maxOf(position - 1, 0))

    private fun focusRow(position: Int) {
        rows.post {
            val row = rows.findViewHolderForAdapterPosition(position)?.itemView
            if (row != null && !row.hasFocus()) row.requestFocus()
        }
    }

    companion object {
        /**
         * Categories per page in load.
         */
        const val PAGE = 5
    }
}
