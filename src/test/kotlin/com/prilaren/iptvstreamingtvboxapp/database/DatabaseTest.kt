/*
 * Runs under Robolectric against a LiveStreamDBHandler on the test application, with an
 * ImportDataActivity wired to that handler and set to the API login type. Each test drives imports
 * through the activity's top-level functions, then checks the tables or the activity's lists.
 * JUnit makes a new class instance for each test, so db and activity are built afresh every time.
 */
package com.prilaren.iptvstreamingtvboxapp.database

import com.prilaren.iptvstreamingtvboxapp.activity.ImportDataActivity
import com.prilaren.iptvstreamingtvboxapp.activity.importVodStreams
import com.prilaren.iptvstreamingtvboxapp.activity.startMoviesInfoRequest
import com.prilaren.iptvstreamingtvboxapp.callback.LiveStreamCategoriesCallback
import com.prilaren.iptvstreamingtvboxapp.callback.LiveStreamsCallback
import com.prilaren.iptvstreamingtvboxapp.callback.VodStreamsCallback
import com.prilaren.iptvstreamingtvboxapp.utils.AppConst
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val db = LiveStreamDBHandler(RuntimeEnvironment.getApplication())
    private val activity = ImportDataActivity().apply { liveStreamDBHandlerActivity = db; loginType = AppConst.TYPE_API }

    /**
     * Stream ids are the argument positions, so movies("900", "1700000000", "50") gives ids 0, 1
     * and 2 with those added values.
     */
    private fun movies(vararg added: String) =
        added.mapIndexed { i, time -> VodStreamsCallback().apply { streamId = i; name = "M$i"; this.added = time } }.toMutableList()

    @Test
    fun failedAddLeavesSavedFlagFalseAndWritesStatus() {
        // Aborts every insert into movies, so importVodStreams meets a failed write.
        db.writableDatabase.execSQL("CREATE TRIGGER refuse BEFORE INSERT ON movies BEGIN SELECT RAISE(ABORT, 'refused'); END")
        val saved = Ref.ObjectRef<Boolean?>()
        runBlocking { importVodStreams(activity, movies("10"), saved) }
        assertEquals(false, saved.element)
        db.readableDatabase.rawQuery("SELECT status FROM import_status WHERE kind = ?", arrayOf("movies")).use {
            it.moveToFirst()
            assertEquals(AppConst.DOWNLOADED_STATUS, it.getString(0))
        }
    }

    @Test
    fun liveCategoriesCountTheirChannels() {
        db.addCategories("live", listOf("21", "22").map { LiveStreamCategoriesCallback().apply { categoryId = it; categoryName = "C$it" } })
        db.addLiveStreams(listOf("21", "22", "21").mapIndexed { i, c -> LiveStreamsCallback().apply { streamId = i; num = i; categoryId = c } })
        // Category 21 holds streams 0 and 2 and category 22 holds stream 1, so the counters read 2
        // then 1 in category order.
        assertEquals(listOf(2, 1), db.getAllliveCategories().map { it.liveStreamCounter })
        assertEquals(3, db.getStreamsCount("live"))
    }

    @Test
    fun lastAddedMoviesAreNewestFirst() {
        runBlocking {
            importVodStreams(activity, movies("900", "1700000000", "50"), Ref.ObjectRef())
            startMoviesInfoRequest(activity)
        }
        // Numeric order gives 1700000000, 900, 50, so the ids are 1, 0, 2. Comparing the strings
        // would give 900, 50, 1700000000 instead.
        assertEquals(listOf(1, 0, 2), activity.lastAddedMoviesListXtreamCodes!!.map { it.streamId })
    }
}
