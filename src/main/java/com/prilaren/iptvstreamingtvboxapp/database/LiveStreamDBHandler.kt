/*
 * Keeps the provider's categories, movies, series, channels and programmes, plus favourites,
 * continue-watching and import-status rows, in one SQLite file where every row carries the user_id
 * of the saved login and the login_type from Common.getCurrentAPPType. Writes build rows with
 * userValues and pass each list to insertAll as one transaction. Reads pass SQL that begins with
 * the user filter to query, and userArgs supplies those two values first. Some adds first replace
 * the user's rows through makeEmpty and others only append, so the order in which a caller clears
 * and adds decides whether duplicates appear.
 */
package com.prilaren.iptvstreamingtvboxapp.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.prilaren.iptvstreamingtvboxapp.callback.EpgListingsCallback
import com.prilaren.iptvstreamingtvboxapp.callback.LiveStreamCategoriesCallback
import com.prilaren.iptvstreamingtvboxapp.callback.LiveStreamCategoriesCallbackOneStream
import com.prilaren.iptvstreamingtvboxapp.callback.LiveStreamsCallback
import com.prilaren.iptvstreamingtvboxapp.callback.SeriesStreamsCallback
import com.prilaren.iptvstreamingtvboxapp.callback.VodStreamsCallback
import com.prilaren.iptvstreamingtvboxapp.callback.VodStreamsCallbackOneStream
import com.prilaren.iptvstreamingtvboxapp.model.LiveStreamCategoryIdDBModel
import com.prilaren.iptvstreamingtvboxapp.model.MoviesModelClass
import com.prilaren.iptvstreamingtvboxapp.model.SeriesModelClass
import com.prilaren.iptvstreamingtvboxapp.utils.AppConst
import com.prilaren.iptvstreamingtvboxapp.utils.Common

/**
 * The app's SQLite database. Every row belongs to a user id and login type; reads and adds use
 * the saved login (AppConst.LOGIN_SHARED_PREFERENCE).
 */
class LiveStreamDBHandler(private val context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * The tables have no keys, unique constraints or indexes, so nothing stops duplicate rows.
     * Favourites and continue_watching hold ids as TEXT, which is why the joins below cast the
     * numeric ids to TEXT.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE categories (user_id INTEGER, login_type TEXT, kind TEXT, category_id TEXT, category_name TEXT)")
        db.execSQL("CREATE TABLE movies (user_id INTEGER, login_type TEXT, stream_id INTEGER, num INTEGER, name TEXT, stream_icon TEXT, category_id TEXT, added INTEGER, rating TEXT, container_extension TEXT)")
        db.execSQL("CREATE TABLE series (user_id INTEGER, login_type TEXT, series_id INTEGER, num INTEGER, name TEXT, cover TEXT, category_id TEXT, last_modified INTEGER, rating TEXT)")
        db.execSQL("CREATE TABLE live_streams (user_id INTEGER, login_type TEXT, stream_id INTEGER, num INTEGER, name TEXT, stream_icon TEXT, epg_channel_id TEXT, category_id TEXT)")
        db.execSQL("CREATE TABLE epg (user_id INTEGER, login_type TEXT, stream_id INTEGER, title TEXT, description TEXT, start INTEGER, stop INTEGER)")
        db.execSQL("CREATE TABLE favourites (user_id INTEGER, login_type TEXT, kind TEXT, stream_id TEXT)")
        db.execSQL("CREATE TABLE continue_watching (user_id INTEGER, login_type TEXT, kind TEXT, stream_id TEXT, watched_at INTEGER)")
        db.execSQL("CREATE TABLE import_status (user_id INTEGER, login_type TEXT, kind TEXT, status TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Read on every call rather than cached, so a new login takes effect at once; with no saved id
     * the user is 0.
     */
    private fun userID() = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        .getInt(AppConst.LOGIN_PREF_USER_ID, 0)

    private fun loginType() = Common.getCurrentAPPType(context)

    /** The current user's filter, for a query's WHERE with [userArgs] first. */
    private val user = "user_id = ? AND login_type = ?"
    /**
     * The user's id and login type come first, then [more] in order, so a query's placeholders
     * must name user_id and login_type before any others: userArgs("movie") gives [id, type,
     * "movie"].
     */
    private fun userArgs(vararg more: String) = arrayOf(userID().toString(), loginType(), *more)

    /**
     * Every value is put as a string, and null stays null. SQLite's INTEGER affinity turns numeric
     * text into numbers, so "added" and "last_modified" sort numerically when they hold digits.
     */
    private fun userValues(vararg pairs: Pair<String, Any?>) = ContentValues().apply {
        put("user_id", userID())
        put("login_type", loginType())
        for ((key, value) in pairs) put(key, value?.toString())
    }

    /** Deletes [table]'s rows of the given user ("user") or of everyone (any other scope). */
    private fun makeEmpty(table: String, userID: Int, loginType: String?, scope: String, kind: String? = null) {
        // Builds the WHERE from parts: the "user" scope adds the user filter and a [kind] adds
        // "kind = ?". With any other scope and kind "movie", only kind = ? remains, which deletes
        // every user's movie categories.
        val where = mutableListOf<String>()
        val args = mutableListOf<String>()
        if (scope == "user") {
            where += user; args += userID.toString(); args += loginType ?: ""
        }
        if (kind != null) {
            where += "kind = ?"; args += kind
        }
        // With neither part the WHERE is null, and delete then removes every row of the table.
        writableDatabase.delete(table, where.joinToString(" AND ").ifEmpty { null }, args.toTypedArray())
    }

    /** Inserts [list]'s rows, made by [values], in one transaction; false when any insert fails. */
    private fun <T> insertAll(table: String, list: List<T>?, values: (T) -> ContentValues): Boolean {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // A null list returns false before setTransactionSuccessful, and so does the first
            // failed insert. Either way endTransaction in finally rolls back, so if the third of
            // five inserts fails the first two are undone too. An empty list commits nothing and
            // returns true.
            for (item in list ?: return false) {
                if (db.insert(table, null, values(item)) == -1L) return false
            }
            db.setTransactionSuccessful()
            return true
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Calls [row] once per result row, in order; use closes the cursor even when [row] throws.
     */
    private fun <T> query(sql: String, args: Array<String>, row: (Cursor) -> T): ArrayList<T> {
        val list = ArrayList<T>()
        readableDatabase.rawQuery(sql, args).use { while (it.moveToNext()) list.add(row(it)) }
        return list
    }

    // ---- Categories ----

    fun makeEmptyMovieCategory(userID: Int, loginType: String?, scope: String) =
        makeEmpty("categories", userID, loginType, scope, "movie")

    /**
     * Only appends: unlike addCategories it deletes nothing first, so the movie categories are
     * replaced only when makeEmptyMovieCategory runs before it.
     */
    fun addMovieCategoriesOneStream(list: List<LiveStreamCategoriesCallbackOneStream.Category>): Boolean =
        insertAll("categories", list) {
            userValues("kind" to "movie", "category_id" to it.id, "category_name" to it.name)
        }

    /** Replaces the user's categories of a kind ("movie", "series" or "live"). */
    fun addCategories(kind: String, list: List<LiveStreamCategoriesCallback>): Boolean {
        // Deletes only this user's rows of [kind], outside the insert's transaction, so a failed
        // insert afterwards leaves that kind empty.
        makeEmpty("categories", userID(), loginType(), "user", kind)
        return insertAll("categories", list) {
            userValues("kind" to kind, "category_id" to it.categoryId, "category_name" to it.categoryName)
        }
    }

    /**
     * Yields (id, name, count) for each category of [kind] in insertion order. The count is a
     * subquery over [table] that matches the same user, login type and category_id, so a category
     * with no items counts 0.
     */
    private fun categories(kind: String, table: String) = query(
        "SELECT c.category_id, c.category_name, (SELECT COUNT(*) FROM $table s WHERE s.user_id = c.user_id" +
            " AND s.login_type = c.login_type AND s.category_id = c.category_id) FROM categories c" +
            " WHERE c.user_id = ? AND c.login_type = ? AND c.kind = ? ORDER BY c.rowid", userArgs(kind)
    ) { Triple(it.getString(0), it.getString(1), it.getInt(2)) }

    fun getAllliveCategories(): ArrayList<LiveStreamCategoryIdDBModel> =
        ArrayList(categories("live", "live_streams").map { (id, name, count) ->
            LiveStreamCategoryIdDBModel().apply {
                liveStreamCategoryID = id; liveStreamCategoryName = name; liveStreamCounter = count
            }
        })

    /** Every movie category with its movies, newest first. */
    fun getMovieCategories(): ArrayList<MoviesModelClass> =
        ArrayList(categories("movie", "movies").map { (id, name, count) ->
            MoviesModelClass().apply {
                liveStreamCategoryID = id; liveStreamCategoryName = name; liveStreamCounter = count
                // Runs one more query per category; a null category id is matched as the empty
                // string.
                moviesList = ArrayList(movies("SELECT * FROM movies WHERE $user AND category_id = ? ORDER BY added DESC", userArgs(id ?: "")))
            }
        })

    /** Every series category with its series, newest first. */
    fun getSeriesCategories(): ArrayList<SeriesModelClass> =
        ArrayList(categories("series", "series").map { (id, name, count) ->
            SeriesModelClass().apply {
                liveStreamCategoryID = id; liveStreamCategoryName = name; liveStreamCounter = count
                seriesList = ArrayList(series("SELECT * FROM series WHERE $user AND category_id = ? ORDER BY last_modified DESC", userArgs(id ?: "")))
            }
        })

    // ---- Movies ----

    fun makeEmptyVODStreams(userID: Int, loginType: String?, scope: String) =
        makeEmpty("movies", userID, loginType, scope)

    /**
     * Appends every movie without deleting first.
     */
    fun addAllAvailableMovies(list: List<VodStreamsCallback>, scope: String): Boolean =
        insertAll("movies", list) {
            userValues(
                "stream_id" to it.streamId, "num" to it.num, "name" to it.name, "stream_icon" to it.streamIcon,
                "category_id" to it.categoryId, "added" to it.added, "rating" to it.rating,
                "container_extension" to it.containerExtension
            )
        }

    /**
     * A OneStream stream has no num, rating or container extension, so those columns stay NULL.
     * Its created_at goes into "added", which the last-added ordering sorts by.
     */
    fun addAllAvailableMoviesOneStreamAPI(list: List<VodStreamsCallbackOneStream.Stream>?): Boolean =
        insertAll("movies", list) {
            userValues(
                "stream_id" to it.id, "name" to it.name, "stream_icon" to it.image,
                "category_id" to it.categoryId, "added" to it.createdAt
            )
        }

    /**
     * Columns are found by name, so this mapper serves both "SELECT *" and the "t.*" of the
     * favourite and continue-watching joins.
     */
    private fun movies(sql: String, args: Array<String>) = query(sql, args) {
        VodStreamsCallback().apply {
            streamId = it.getInt(it.getColumnIndexOrThrow("stream_id"))
            num = it.getInt(it.getColumnIndexOrThrow("num"))
            name = it.getString(it.getColumnIndexOrThrow("name"))
            streamIcon = it.getString(it.getColumnIndexOrThrow("stream_icon"))
            categoryId = it.getString(it.getColumnIndexOrThrow("category_id"))
            added = it.getString(it.getColumnIndexOrThrow("added"))
            rating = it.getString(it.getColumnIndexOrThrow("rating"))
            containerExtension = it.getString(it.getColumnIndexOrThrow("container_extension"))
        }
    }

    /** The newest movies, by the time they were added. */
    val lastAddedMovies: ArrayList<VodStreamsCallback>
        get() = movies("SELECT * FROM movies WHERE $user ORDER BY added DESC LIMIT $LAST_ADDED_LIMIT", userArgs())

    /**
     * The same query as lastAddedMovies, since addAllAvailableMoviesOneStreamAPI writes to the
     * same movies table.
     */
    fun getLastAddedMoviesOneStreamAPI(): ArrayList<VodStreamsCallback> = lastAddedMovies

    // ---- Series ----

    /** Replaces the user's series. */
    fun addAllSeries(list: List<SeriesStreamsCallback>): Boolean {
        // Only this user's series are deleted first, and outside the insert's transaction.
        makeEmpty("series", userID(), loginType(), "user")
        return insertAll("series", list) {
            userValues(
                "series_id" to it.seriesID, "num" to it.num, "name" to it.name, "cover" to it.cover,
                "category_id" to it.categoryId, "last_modified" to it.lastModified, "rating" to it.rating
            )
        }
    }

    /**
     * Like movies, reads columns by name so it serves plain and joined selects alike.
     */
    private fun series(sql: String, args: Array<String>) = query(sql, args) {
        SeriesStreamsCallback().apply {
            seriesID = it.getInt(it.getColumnIndexOrThrow("series_id"))
            num = it.getInt(it.getColumnIndexOrThrow("num"))
            name = it.getString(it.getColumnIndexOrThrow("name"))
            cover = it.getString(it.getColumnIndexOrThrow("cover"))
            categoryId = it.getString(it.getColumnIndexOrThrow("category_id"))
            lastModified = it.getString(it.getColumnIndexOrThrow("last_modified"))
            rating = it.getString(it.getColumnIndexOrThrow("rating"))
        }
    }

    /** The newest series, by the time they were last changed. */
    val lastAddedSeries: ArrayList<SeriesStreamsCallback>
        get() = series("SELECT * FROM series WHERE $user ORDER BY last_modified DESC LIMIT $LAST_ADDED_LIMIT", userArgs())

    /**
     * The same rows as lastAddedSeries.
     */
    val lastAddedSeriesOneStream: ArrayList<SeriesStreamsCallback>
        get() = lastAddedSeries

    // ---- Live channels and programmes ----

    /** Replaces the user's channels, and drops their programmes. */
    fun addLiveStreams(list: List<LiveStreamsCallback>): Boolean {
        // Programmes are keyed only by stream_id, so they are dropped along with the channels;
        // addEpg has to run again for the new list.
        makeEmpty("live_streams", userID(), loginType(), "user")
        makeEmpty("epg", userID(), loginType(), "user")
        return insertAll("live_streams", list) {
            userValues(
                "stream_id" to it.streamId, "num" to it.num, "name" to it.name, "stream_icon" to it.streamIcon,
                "epg_channel_id" to it.epgChannelId, "category_id" to it.categoryId
            )
        }
    }

    /**
     * An unknown kind gives 0 without a query. COUNT(*) always returns exactly one row, so first()
     * always has a value.
     */
    fun getStreamsCount(kind: String): Int {
        val table = mapOf("live" to "live_streams", "movie" to "movies", "series" to "series")[kind] ?: return 0
        return query("SELECT COUNT(*) FROM $table WHERE $user", userArgs()) { it.getInt(0) }.first()
    }

    /** A category's channels: "0" all of them, "-1" the favourites. */
    fun getLiveStreams(categoryID: String): ArrayList<LiveStreamsCallback> {
        // "0" adds no filter. "-1" keeps channels whose id, as text, is a favourite of kind
        // "live". Any other value filters by category.
        val filter = when (categoryID) {
            "0" -> ""
            "-1" -> " AND CAST(stream_id AS TEXT) IN (SELECT stream_id FROM favourites WHERE $user AND kind = 'live')"
            else -> " AND category_id = ?"
        }
        // The arguments follow the filter's placeholders. For "-1" the subquery's own user filter
        // needs the id and login type a second time, giving four values; a category gives three
        // and "0" gives two.
        val args = when (categoryID) {
            "0" -> userArgs()
            "-1" -> userArgs(userID().toString(), loginType())
            else -> userArgs(categoryID)
        }
        // Sorted by channel number.
        return query("SELECT * FROM live_streams WHERE $user$filter ORDER BY num", args) {
            LiveStreamsCallback().apply {
                streamId = it.getInt(it.getColumnIndexOrThrow("stream_id"))
                num = it.getInt(it.getColumnIndexOrThrow("num"))
                name = it.getString(it.getColumnIndexOrThrow("name"))
                streamIcon = it.getString(it.getColumnIndexOrThrow("stream_icon"))
                epgChannelId = it.getString(it.getColumnIndexOrThrow("epg_channel_id"))
                categoryId = it.getString(it.getColumnIndexOrThrow("category_id"))
            }
        }
    }

    /**
     * Appends without deleting, so calling it twice for one channel stores each programme twice;
     * addLiveStreams is what clears the table.
     */
    fun addEpg(streamId: Int, list: List<EpgListingsCallback.EpgListing>): Boolean =
        insertAll("epg", list) {
            userValues(
                "stream_id" to streamId, "title" to it.title, "description" to it.description,
                "start" to it.startTimestamp, "stop" to it.stopTimestamp
            )
        }

    /** A channel's programmes that overlap [from, to) (seconds since the epoch), in order. */
    fun getEpg(streamId: Int, from: Long, to: Long): ArrayList<EpgListingsCallback.EpgListing> =
        query(
            "SELECT title, description, start, stop FROM epg WHERE $user AND stream_id = ? AND stop > ? AND start < ? ORDER BY start",
            userArgs(streamId.toString(), from.toString(), to.toString())
        ) {
            // A programme is kept when it stops after [from] and starts before [to]: with from
            // 1000 and to 2000, one running 900–1100 is kept and one starting at 2000 is not.
            // Columns are read by position, in the SELECT's order title, description, start, stop.
            EpgListingsCallback.EpgListing().apply {
                title = it.getString(0); description = it.getString(1)
                startTimestamp = it.getLong(2); stopTimestamp = it.getLong(3)
            }
        }

    // ---- Favourites and continue watching ----

    fun getFavouriteIDs(kind: String): ArrayList<String> =
        query("SELECT stream_id FROM favourites WHERE $user AND kind = ?", userArgs(kind)) { it.getString(0) }

    /**
     * Maps each matching row to true, then checks that the list is not empty.
     */
    fun checkFavourite(kind: String, streamId: String): Boolean =
        query("SELECT 1 FROM favourites WHERE $user AND kind = ? AND stream_id = ?", userArgs(kind, streamId)) { true }.isNotEmpty()

    fun addToFavourite(kind: String, streamId: String) {
        // The check first means a stream is saved once per kind; the check and the insert are
        // separate statements.
        if (!checkFavourite(kind, streamId)) writableDatabase.insert("favourites", null, userValues("kind" to kind, "stream_id" to streamId))
    }

    fun deleteFavourite(kind: String, streamId: String) {
        // Removes every matching row, duplicates included.
        writableDatabase.delete("favourites", "$user AND kind = ? AND stream_id = ?", userArgs(kind, streamId))
    }

    /** The SQL of [table]'s rows that [list] (favourites or continue_watching) holds as the kind passed after the user's arguments. */
    private fun listed(table: String, idColumn: String, list: String, order: String) =
        "SELECT t.* FROM $table t JOIN $list l ON l.user_id = t.user_id AND l.login_type = t.login_type" +
            " AND l.stream_id = CAST(t.$idColumn AS TEXT)" +
            " WHERE t.user_id = ? AND t.login_type = ? AND l.kind = ? ORDER BY $order"

    /**
     * Favourites come in the order they were added (l.rowid). The arguments are user id, login
     * type and then the kind for l.kind.
     */
    fun getFavouriteMovies() = movies(listed("movies", "stream_id", "favourites", "l.rowid"), userArgs("movie"))

    fun getFavouriteSeries() = series(listed("series", "series_id", "favourites", "l.rowid"), userArgs("series"))

    /**
     * Most recently watched first.
     */
    fun getContinueWatchingMovies() =
        movies(listed("movies", "stream_id", "continue_watching", "l.watched_at DESC"), userArgs("movie"))

    fun getContinueWatchingSeries() =
        series(listed("series", "series_id", "continue_watching", "l.watched_at DESC"), userArgs("series"))

    // ---- Import status ----

    fun updateImportStatus(kind: String, status: String) {
        // Delete then insert keeps at most one status row per user and kind; the two statements
        // are not in a transaction.
        writableDatabase.delete("import_status", "$user AND kind = ?", userArgs(kind))
        writableDatabase.insert("import_status", null, userValues("kind" to kind, "status" to status))
    }

    companion object {
        const val DATABASE_NAME = "iptv_db"
        const val DATABASE_VERSION = 1
        /**
         * Caps both last-added lists at 20 rows.
         */
        const val LAST_ADDED_LIMIT = 20
    }
}
