package com.prilaren.iptvstreamingtvboxapp.activity

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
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

/**
 * The home screen: TV guide and settings buttons, a loader, top picks (from the import), continue
 * watching movies and series, then the movie and the series category rows. A poster's long press
 * toggles a favourite (database, and Firebase under [rootNode]); each category list shows its
 * favourites as its first row (category id "-1").
 */
class DashboardTVActivity : BaseActivity() {
    private val db get() = Common.liveStreamDBHandler!!
    private val firebase = FirebaseDatabase.getInstance().reference
    private var rootNode = ""
    private val backdrop get() = findViewById<View>(R.id.posterBGColorPalleteView)
    private val movieList get() = findViewById<RecyclerView>(R.id.movie_rows)
    private val seriesList get() = findViewById<RecyclerView>(R.id.series_rows)
    private val topMovies by lazy { movies(extra(AppConst.TOP_PICKS_MOVIES), R.string.top_picks) }
    private val topSeries by lazy { series(extra(AppConst.TOP_PICKS_SERIES), R.string.top_picks) }
    private val cwMovies by lazy { movies(ArrayList(), R.string.continue_watching_movies) }
    private val cwSeries by lazy { series(ArrayList(), R.string.continue_watching_series) }
    private val movieRows = ArrayList<MoviesModelClass>()
    private val seriesRows = ArrayList<SeriesModelClass>()
    private var movieAdapter: MovieCategoriesAdapter? = null
    private var seriesAdapter: SeriesCategoriesAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        rootNode = "user_" + getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, 0)
            .getInt(AppConst.LOGIN_PREF_USER_ID, 0)
        findViewById<View>(R.id.tv_guide).setOnClickListener {
            lifecycleScope.launch {
                AppConst.liveFavouritesList = withContext(Dispatchers.IO) { db.getFavouriteIDs("live") }
                startActivity(Intent(this@DashboardTVActivity, TVGuideActivity::class.java))
            }
        }
        findViewById<View>(R.id.settings).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        strip(R.id.top_picks, R.string.top_picks, ConcatAdapter(topMovies, topSeries))
        strip(R.id.continue_watching_movies, R.string.continue_watching_movies, cwMovies)
        strip(R.id.continue_watching_series, R.string.continue_watching_series, cwSeries)
        lifecycleScope.launch { load() }
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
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

    /** Reads the rows, shows the first page of each list, then adds the others page by page. */
    private suspend fun load() {
        lateinit var movies: ArrayList<MoviesModelClass>
        lateinit var series: ArrayList<SeriesModelClass>
        withContext(Dispatchers.IO) {
            movies = db.getMovieCategories()
            moviesFavourites().takeIf { it.moviesList.isNotEmpty() }?.let { movies.add(0, it) }
            series = db.getSeriesCategories()
            seriesFavourites().takeIf { it.seriesList.isNotEmpty() }?.let { series.add(0, it) }
        }
        movieRows.addAll(movies.take(PAGE))
        seriesRows.addAll(series.take(PAGE))
        movieAdapter = MovieCategoriesAdapter(this, movieRows, backdrop, lifecycleScope, db, firebase, rootNode)
        seriesAdapter = SeriesCategoriesAdapter(this, seriesRows, backdrop, lifecycleScope, db, firebase, rootNode)
        showAll(movieList, movieAdapter!!)
        showAll(seriesList, seriesAdapter!!)
        notifyTopPicksAdapter()
        notifyMoviesContinueWatchingAdapter()
        notifySeriesContinueWatchingAdapter()
        firebase.child(rootNode).addValueEventListener(firebaseListener)
        for (page in movies.drop(PAGE).chunked(PAGE)) {
            yield()
            movieAdapter?.addMoreData(ArrayList(page))
        }
        for (page in series.drop(PAGE).chunked(PAGE)) {
            yield()
            seriesAdapter?.addMoreData(ArrayList(page))
        }
        hideLoader()
    }

    /** [list] lays out all its rows (in the scroll view): a row inserted on top shows too. */
    private fun showAll(list: RecyclerView, adapter: RecyclerView.Adapter<*>) {
        list.adapter = adapter
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (positionStart == 0) list.scrollToPosition(0)
            }
        })
    }

    /** The favourites rows, read off the main thread. */
    private fun moviesFavourites() = MoviesModelClass().apply {
        liveStreamCategoryID = "-1"
        liveStreamCategoryName = getString(R.string.favourites)
        moviesList = ArrayList(db.getFavouriteMovies())
        liveStreamCounter = moviesList.size
    }

    private fun seriesFavourites() = SeriesModelClass().apply {
        liveStreamCategoryID = "-1"
        liveStreamCategoryName = getString(R.string.favourites)
        seriesList = ArrayList(db.getFavouriteSeries())
        liveStreamCounter = seriesList.size
    }

    /** The ids of the favourites row (the first, category "-1") of [kind]'s list. */
    private fun favouriteIDs(kind: String) = if (kind == "movie") {
        movieRows.firstOrNull()?.takeIf { it.liveStreamCategoryID == "-1" }?.moviesList?.map { it?.streamId.toString() }
    } else {
        seriesRows.firstOrNull()?.takeIf { it.liveStreamCategoryID == "-1" }?.seriesList?.map { it?.seriesID.toString() }
    }.orEmpty().toSet()

    fun isFavourite(kind: String, id: String) = id in favouriteIDs(kind)

    /** A poster's long press toggled [id] of [kind]; [title] is the poster's row title. */
    fun favouriteToggled(kind: String, id: String, added: Boolean, title: String) {
        val from = when (title) {
            getString(R.string.top_picks) -> "top_picks"
            getString(R.string.continue_watching_movies), getString(R.string.continue_watching_series) -> "continue_watching"
            else -> ""
        }
        val list = if (kind == "movie") movieList else seriesList
        val row = currentFocus?.let { list.findContainingViewHolder(it) }?.bindingAdapterPosition ?: 0
        lifecycleScope.launch { favouritesChanged(kind, arrayListOf(id), from, added, row) }
    }

    /**
     * Rebuilds [kind]'s favourites row after [ids] changed, hands it to the category list as fits
     * [from] ("" from its row [row], "top_picks", "continue_watching", "resumed" or
     * "updateFromfirebase"), then refreshes the posters with those ids in every row.
     */
    private suspend fun favouritesChanged(kind: String, ids: ArrayList<String>, from: String, added: Boolean, row: Int) {
        val id = ids.singleOrNull()
        val check = if (from == "") 1 else 0
        if (kind == "movie") {
            val fav = withContext(Dispatchers.IO) { moviesFavourites() }
            AppConst.moviesStreamIDsToNotify = ids
            val adapter = movieAdapter ?: return
            when {
                fav.moviesList.isNotEmpty() -> when {
                    from == "resumed" -> adapter.updateAdapterAfterResume(fav, 2, null, ids)
                    from == "top_picks" && !added -> adapter.updateAdapterFromTopPicks(fav)
                    else -> adapter.addFavoritesInAdapter(fav, check, from, null, id)
                }
                from == "" -> adapter.removeFavoritesRowFromAdapter(1, row)
                from == "top_picks" -> adapter.removeFavoritesRowFromTopPicks()
                else -> adapter.removeFavoriteRow()
            }
            notifyMoviesContinueWatchingAdapterFavorites(id)
            notifySubAdapterWithStreamIDAfterResumeMovies(ids)
        } else {
            val fav = withContext(Dispatchers.IO) { seriesFavourites() }
            AppConst.seriesStreamIDsToNotify = ids
            val adapter = seriesAdapter ?: return
            when {
                fav.seriesList.isNotEmpty() -> when {
                    from == "resumed" -> adapter.updateAdapterAfterResume(fav, 2, null, ids)
                    from == "top_picks" && !added -> adapter.updateAdapterFromTopPicks(fav)
                    else -> adapter.addFavoritesInAdapter(fav, check, from, null, id)
                }
                from == "" -> adapter.removeFavoritesRowFromAdapter(1, row)
                from == "top_picks" -> adapter.removeFavoritesRowFromTopPicks()
                else -> adapter.removeFavoriteRow()
            }
            notifySeriesContinueWatchingAdapterFavorites(id)
            notifySubAdapterWithStreamIDAfterResumeSeries(ids)
        }
        notifyTopPicksAdapterAfterResume(ids)
    }

    /** Favourites changed by another device: to the database, then to the rows. */
    private val firebaseListener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) = sync("updateFromfirebase") { kind ->
            val remote = snapshot.child(kind).children.mapNotNull { it.key }.toSet()
            val local = db.getFavouriteIDs(kind).toSet()
            (remote - local).forEach { db.addToFavourite(kind, it) }
            (local - remote).forEach { db.deleteFavourite(kind, it) }
            local
        }

        override fun onCancelled(error: DatabaseError) {}
    }

    /** Back from another screen: shows the favourites changed meanwhile. */
    override fun onResume() {
        super.onResume()
        if (movieAdapter == null) return
        val shown = listOf("movie", "series").associateWith { favouriteIDs(it) }
        sync("resumed") { shown.getValue(it) }
    }

    /** Shows, as from [from], each kind's favourites that differ from [old] (run off the main thread). */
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
        firebase.child(rootNode).removeEventListener(firebaseListener)
        super.onDestroy()
    }

    fun hideLoader() {
        findViewById<View>(R.id.loader).visibility = View.GONE
    }

    /** Refreshes the top picks poster with [streamID], or all of them for null. */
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

    /** Reads a continue watching row again; the row [rowID] hides when it is empty. */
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
        refresh(movieList, movieRows.map { r -> r.moviesList.map { it?.streamId.toString() } }, streamIDs)

    fun notifySubAdapterWithStreamIDAfterResumeSeries(streamIDs: ArrayList<String>) =
        refresh(seriesList, seriesRows.map { r -> r.seriesList.map { it?.seriesID.toString() } }, streamIDs)

    /** Refreshes the posters with [ids] in the rows of [list] ([rowIDs]: the ids in each row). */
    private fun refresh(list: RecyclerView, rowIDs: List<List<String>>, ids: List<String>) =
        rowIDs.forEachIndexed { i, row ->
            if (row.any { it in ids }) {
                val strip = list.findViewHolderForAdapterPosition(i)?.itemView?.findViewById<RecyclerView>(R.id.mainRecyclerView)
                (strip?.adapter as? PosterAdapter<*>)?.notifyIDs(ids) ?: list.adapter?.notifyItemChanged(i)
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

    /** Keeps the focused poster on screen when the new favourites row pushes it down. */
    private fun showFocus() {
        val view = currentFocus ?: return
        view.post { view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height)) }
    }

    fun favoriteRowRemovedMovies(position: Int) = focusRow(movieList, position)

    fun favoriteRowRemovedSeries(position: Int) = focusRow(seriesList, position)

    /** The favourites row above row [position] went away: that row keeps (or takes) the focus. */
    private fun focusRow(list: RecyclerView, position: Int) {
        list.post {
            val row = list.findViewHolderForAdapterPosition(maxOf(position - 1, 0))?.itemView
            if (row != null && !row.hasFocus()) row.requestFocus()
        }
    }

    companion object {
        /** Category rows shown at once, and added at a time. */
        const val PAGE = 5
    }
}
