/*
 * Runs a one-shot import on the IO dispatcher. It builds the API address from the saved login,
 * fetches every category, stream and programme list, and only then writes them to the shared
 * database. Success starts the dashboard with the top pick extras and closes this screen; any
 * exception instead hides the progress bar and shows the failure text. The two login types differ
 * only in response shapes and in how movies are stored, because series and channels are converted
 * to the Xtream models so one storage path serves both.
 */
package com.prilaren.iptvstreamingtvboxapp.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prilaren.iptvstreamingtvboxapp.R
import com.prilaren.iptvstreamingtvboxapp.callback.EpgListingsCallback
import com.prilaren.iptvstreamingtvboxapp.callback.LiveStreamCategoriesCallback
import com.prilaren.iptvstreamingtvboxapp.callback.LiveStreamCategoriesCallbackOneStream
import com.prilaren.iptvstreamingtvboxapp.callback.LiveStreamsCallback
import com.prilaren.iptvstreamingtvboxapp.callback.SeriesStreamsCallback
import com.prilaren.iptvstreamingtvboxapp.callback.VodStreamsCallback
import com.prilaren.iptvstreamingtvboxapp.callback.VodStreamsCallbackOneStream
import com.prilaren.iptvstreamingtvboxapp.database.LiveStreamDBHandler
import com.prilaren.iptvstreamingtvboxapp.utils.AppConst
import com.prilaren.iptvstreamingtvboxapp.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.jvm.internal.Ref

/**
 * The launcher: fetches every list of the saved login's panel (Xtream Codes or OneStream), then
 * stores them and opens the dashboard with the last added movies and series as top picks. When
 * the panel can't be reached or refuses the login, it says so, stores nothing and stays.
 */
class ImportDataActivity : BaseActivity() {
    /**
     * Taken from the handler that BaseActivity created; importAll requires it to be non-null.
     */
    var liveStreamDBHandlerActivity: LiveStreamDBHandler? = null
    var userID: Int = 0
    var loginType: String? = null
    var emptyMovies: Boolean = true
    /**
     * Passed as the dashboard's top pick extras, using the pair that matches the login type.
     */
    var lastAddedMoviesListXtreamCodes: ArrayList<VodStreamsCallback>? = null
    var lastAddedMoviesListOneStream: ArrayList<VodStreamsCallback>? = null
    var lastAddedSeriesListXtreamCodes: ArrayList<SeriesStreamsCallback>? = null
    var lastAddedSeriesListOneStream: ArrayList<SeriesStreamsCallback>? = null

    /** The panel's API address up to "&action=", with the saved username and password. */
    private var apiUrl = ""
    private var userAgent = AppConst.USER_AGENT
    /**
     * Read on each use, after onCreate has set loginType.
     */
    private val oneStream get() = loginType == AppConst.TYPE_ONESTREAM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_import_data)
        liveStreamDBHandlerActivity = Common.liveStreamDBHandler
        val prefs = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, MODE_PRIVATE)
        // Missing values become "", and URL encoding keeps characters such as & or spaces in a
        // password from breaking the query.
        val saved = { key: String -> URLEncoder.encode(prefs.getString(key, "") ?: "", "UTF-8") }
        userID = prefs.getInt(AppConst.LOGIN_PREF_USER_ID, 0)
        loginType = Common.getCurrentAPPType(this)
        userAgent = prefs.getString(AppConst.LOGIN_PREF_USER_AGENT, null) ?: AppConst.USER_AGENT
        // A trailing slash on the saved server is trimmed before the script name is added, so the
        // path never doubles it; fetch appends the action name for each request.
        apiUrl = (prefs.getString(AppConst.LOGIN_PREF_SERVER_URL, "") ?: "").trimEnd('/') +
            (if (oneStream) "/onestream_api.php" else "/player_api.php") +
            "?username=${saved(AppConst.LOGIN_PREF_USERNAME)}&password=${saved(AppConst.LOGIN_PREF_PASSWORD)}&action="

        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) { importAll() }
            } catch (e: Exception) {
                findViewById<ProgressBar>(R.id.import_progress).visibility = View.GONE
                findViewById<TextView>(R.id.import_status).setText(R.string.import_failed)
                return@launch
            }
            startActivity(
                Intent(this@ImportDataActivity, DashboardTVActivity::class.java)
                    .putExtra(AppConst.TOP_PICKS_MOVIES, if (oneStream) lastAddedMoviesListOneStream else lastAddedMoviesListXtreamCodes)
                    .putExtra(AppConst.TOP_PICKS_SERIES, if (oneStream) lastAddedSeriesListOneStream else lastAddedSeriesListXtreamCodes)
            )
            finish()
        }
    }

    /** GETs an action and reads its JSON as [T]; an HTTP error (e.g. 401) or another shape throws. */
    private inline fun <reified T> fetch(action: String): T {
        // Inline and reified, so the TypeToken keeps the full generic type, e.g.
        // ArrayList<VodStreamsCallback>, instead of an erased one.
        val connection = URL(apiUrl + action).openConnection() as HttpURLConnection
        connection.setRequestProperty("User-Agent", userAgent)
        try {
            // Reading responseCode sends the request; any status other than 200 throws.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${connection.responseCode}")
            // Gson returns null for an empty body, and that is turned into an exception.
            return connection.inputStream.reader().use { Gson().fromJson<T>(it, object : TypeToken<T>() {}.type) }
                ?: throw IOException("empty answer")
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Fetches every list first (a refusal throws before anything is stored), then stores them:
     * movies through the import steps of the login type, series and channels in the Xtream models.
     */
    private suspend fun importAll() {
        // The category actions are built from these, e.g. "get_vod_categories". Index 0 is movies,
        // 1 series and 2 live, and the storing steps below rely on that order.
        val kinds = listOf("vod", "series", "live")
        val categories: List<List<LiveStreamCategoriesCallback>>
        val series: List<SeriesStreamsCallback>
        val channels: List<LiveStreamsCallback>
        // Deferred, so movie storage runs only after every fetch, the programme lists included,
        // has succeeded.
        val storeMovies: suspend () -> Unit
        val db = liveStreamDBHandlerActivity!!
        if (oneStream) {
            val lists = kinds.map { fetch<LiveStreamCategoriesCallbackOneStream>("get_${it}_categories") }
            val streams = listOf("vod_streams", "series", "live_streams").map { fetch<VodStreamsCallbackOneStream>("get_$it") }
            // All six OneStream responses must report "success" before anything is converted.
            if ((lists.map { it.status } + streams.map { it.status }).any { it != "success" }) throw IOException("refused")
            categories = lists.map { list ->
                list.getCategoryList().map { LiveStreamCategoriesCallback().apply { categoryId = it.id; categoryName = it.name } }
            }
            // num is the 1-based position in the panel's list; the third series gets 3.
            series = streams[1].getVodStreamsList().mapIndexed { i, s ->
                SeriesStreamsCallback().apply { num = i + 1; seriesID = s.id; name = s.name; cover = s.image; categoryId = s.categoryId; lastModified = s.createdAt }
            }
            channels = streams[2].getVodStreamsList().mapIndexed { i, s ->
                LiveStreamsCallback().apply { num = i + 1; streamId = s.id; name = s.name; streamIcon = s.image; categoryId = s.categoryId }
            }
            storeMovies = {
                importVodCategoriesOneStream(this, lists[0])
                importVodStreamsOneStreamAPI(this, Ref.ObjectRef(), streams[0])
                startMoviesInfoRequestOneStreamAPI(this)
            }
        } else {
            categories = kinds.map { fetch<ArrayList<LiveStreamCategoriesCallback>>("get_${it}_categories") }
            val movies = fetch<ArrayList<VodStreamsCallback>>("get_vod_streams")
            series = fetch<ArrayList<SeriesStreamsCallback>>("get_series")
            channels = fetch<ArrayList<LiveStreamsCallback>>("get_live_streams")
            storeMovies = {
                db.addCategories("movie", categories[0])
                importVodStreams(this, movies, Ref.ObjectRef())
                startMoviesInfoRequest(this)
            }
        }
        // One request per channel, keyed by stream ID; a null ID throws here, still before
        // anything is stored.
        val epg = channels.associate {
            it.streamId!! to fetch<EpgListingsCallback>("get_simple_data_table&stream_id=${it.streamId}").epgListings
        }
        storeMovies()
        db.addCategories("series", categories[1])
        db.addAllSeries(series)
        if (oneStream) startSeriesInfoRequestOneStream(this) else startSeriesInfoRequest(this)
        db.addCategories("live", categories[2])
        db.addLiveStreams(channels)
        epg.forEach { (streamId, list) -> db.addEpg(streamId, list) }
    }
}
