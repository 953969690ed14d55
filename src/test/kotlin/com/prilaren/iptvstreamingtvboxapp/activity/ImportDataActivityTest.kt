/*
 * Runs the import screen against stubs/panel_server.py, started with python3 on a free local port,
 * then checks the database and the screen that opens next. import() saves a login, starts the
 * activity and spins the main looper until the activity finishes or shows the failure text. Only
 * after that may a test read db.
 */
package com.prilaren.iptvstreamingtvboxapp.activity

import android.content.Context
import android.os.Looper
import android.widget.TextView
import com.prilaren.iptvstreamingtvboxapp.R
import com.prilaren.iptvstreamingtvboxapp.utils.AppConst
import com.prilaren.iptvstreamingtvboxapp.utils.Common
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.net.Socket

@RunWith(RobolectricTestRunner::class)
class ImportDataActivityTest {
    /**
     * Binds port 0 to get a free port, then closes the socket at once so the Python server can
     * bind it.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private lateinit var panel: Process
    private val db get() = Common.liveStreamDBHandler!!

    @Before
    fun startPanel() {
        // Reset so that db never returns a handler left by an earlier test.
        Common.liveStreamDBHandler = null
        panel = ProcessBuilder("python3", "stubs/panel_server.py", "$port").inheritIO().start()
        // Waits up to 100 × 50 ms for the server to accept a connection before the test goes on.
        for (i in 1..100) if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) break else Thread.sleep(50)
    }

    @After
    fun stopPanel() = panel.destroy()

    /** Saves the login and runs the import screen until it finishes or shows why it can't. */
    private fun import(type: String = AppConst.TYPE_API, password: String = "secret"): ImportDataActivity {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.LOGIN_PREF_SERVER_URL, "http://127.0.0.1:$port").putString(AppConst.LOGIN_PREF_USERNAME, "demo")
            .putString(AppConst.LOGIN_PREF_PASSWORD, password).putString(AppConst.LOGIN_PREF_LOGIN_TYPE, type)
            .putInt(AppConst.LOGIN_PREF_USER_ID, 7).commit()
        val activity = Robolectric.buildActivity(ImportDataActivity::class.java).setup().get()
        val status = activity.findViewById<TextView>(R.id.import_status)
        val deadline = System.currentTimeMillis() + 20_000
        // Stops when the activity finishes or shows the failure text, and after 20 s at most;
        // callers assert which of these happened.
        while (!activity.isFinishing && status.text != activity.getString(R.string.import_failed) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return activity
    }

    @Test
    fun importStoresMoviesAndOpensDashboard() {
        val intent = shadowOf(import()).nextStartedActivity
        // The order of lastAddedMovies comes from the served data; the dashboard receives five
        // movie and three series top picks.
        assertEquals(listOf(104, 102, 101, 103, 105), db.lastAddedMovies.map { it.streamId })
        assertEquals(DashboardTVActivity::class.java.name, intent.component!!.className)
        assertEquals(5, (intent.getSerializableExtra(AppConst.TOP_PICKS_MOVIES) as ArrayList<*>).size)
        assertEquals(3, (intent.getSerializableExtra(AppConst.TOP_PICKS_SERIES) as ArrayList<*>).size)
    }

    @Test
    fun refusedLoginStoresNothingAndStays() {
        val activity = import(password = "wrong")
        assertEquals(activity.getString(R.string.import_failed), activity.findViewById<TextView>(R.id.import_status).text)
        assertNull(shadowOf(activity).nextStartedActivity)
        // A refused login leaves the movie, series and live tables empty.
        assertEquals(listOf(0, 0, 0), listOf("movie", "series", "live").map { db.getStreamsCount(it) })
    }

    @Test
    fun secondImportReplacesFirst() {
        // Stream, category and EPG counts; a second import that gives the same counts shows the
        // data was replaced, not appended.
        val counts = {
            listOf("movie", "series", "live").map { db.getStreamsCount(it) } +
                listOf(db.getMovieCategories().size, db.getSeriesCategories().size, db.getAllliveCategories().size, db.getEpg(1, 0, Long.MAX_VALUE).size)
        }
        import()
        val first = counts()
        import()
        assertEquals(listOf(5, 3, 4, 3, 2, 3, 20), first)
        assertEquals(first, counts())
    }

    @Test
    fun oneStreamImportStoresMovieCategories() {
        val activity = import(AppConst.TYPE_ONESTREAM)
        assertEquals(listOf(2, 2, 1), db.getMovieCategories().map { it.liveStreamCounter })
        assertEquals(listOf("Action", "Comedy", "Drama"), db.getMovieCategories().map { it.liveStreamCategoryName })
        assertEquals(DashboardTVActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
