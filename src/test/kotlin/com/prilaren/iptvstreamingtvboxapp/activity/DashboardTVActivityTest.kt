/*
 * Runs the dashboard under Robolectric against a database that setUp fills with two movie
 * categories, two series categories, three movies and one series. Tests read the row titles the
 * RecyclerView has laid out and drive the rows by long-pressing posters or by writing to Firebase.
 * They then poll with waitFor until the rows settle. Every test starts from four rows on screen.
 */
package com.prilaren.iptvstreamingtvboxapp.activity

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import java.time.Duration
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.prilaren.iptvstreamingtvboxapp.R
import com.prilaren.iptvstreamingtvboxapp.adapter.MovieCategoriesAdapter
import com.prilaren.iptvstreamingtvboxapp.callback.LiveStreamCategoriesCallback
import com.prilaren.iptvstreamingtvboxapp.callback.SeriesStreamsCallback
import com.prilaren.iptvstreamingtvboxapp.callback.VodStreamsCallback
import com.prilaren.iptvstreamingtvboxapp.database.LiveStreamDBHandler
import com.prilaren.iptvstreamingtvboxapp.model.MoviesModelClass
import com.prilaren.iptvstreamingtvboxapp.utils.AppConst
import com.prilaren.iptvstreamingtvboxapp.utils.Common
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class DashboardTVActivityTest {
    private lateinit var db: LiveStreamDBHandler
    private lateinit var controller: ActivityController<DashboardTVActivity>
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        // Cleared so no handler from an earlier test is reused; the Firebase tree is emptied
        // because one test expects its own write there to reach the rows.
        Common.liveStreamDBHandler = null
        FirebaseDatabase.getInstance().reference.removeValue()
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putInt(AppConst.LOGIN_PREF_USER_ID, 1).putString(AppConst.LOGIN_PREF_LOGIN_TYPE, AppConst.TYPE_API).commit()
        db = LiveStreamDBHandler(app)
        fun category(id: String, name: String) = LiveStreamCategoriesCallback().apply { categoryId = id; categoryName = name }
        db.addCategories("movie", listOf(category("1", "Action"), category("2", "Drama")))
        db.addCategories("series", listOf(category("3", "Kids"), category("4", "Shows")))
        // Movies 11 and 12 go to Action and 21 to Drama; Kids gets no series, which is why its row
        // has a blank title and is GONE.
        db.addAllAvailableMovies(listOf(11 to "1", 12 to "1", 21 to "2").map { (id, category) ->
            VodStreamsCallback().apply { streamId = id; name = "Movie $id"; categoryId = category; added = "$id"; streamIcon = "http://127.0.0.1:9/$id.png" }
        }, "user")
        db.addAllSeries(listOf(SeriesStreamsCallback().apply { seriesID = 41; name = "Show"; categoryId = "4" }))
        // The top picks come in as intent extras, so the top-picks strip holds all four items:
        // three movies and one series.
        controller = Robolectric.buildActivity(
            DashboardTVActivity::class.java,
            Intent().putExtra(AppConst.TOP_PICKS_MOVIES, db.lastAddedMovies).putExtra(AppConst.TOP_PICKS_SERIES, db.lastAddedSeries)
        ).setup()
        waitFor { titles().size == 4 }
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    /**
     * Polls for up to 5 s, sleeping 10 ms of real time so background work can run and advancing
     * the paused main looper 20 ms each round; the last assert fails the test if the condition
     * never held.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        assertEquals(true, condition())
    }

    /**
     * Counts only the row views the RecyclerView has attached, not adapter items.
     */
    private fun rows() = activity.findViewById<RecyclerView>(R.id.category_rows).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
    private fun titles() = rows().map { it.findViewById<TextView>(R.id.category_name).text.toString() }
    private fun strip(row: View) = row.findViewById<RecyclerView>(R.id.mainRecyclerView)
    private fun longPress(row: View, poster: Int) = strip(row).getChildAt(poster).performLongClick()

    @Test
    fun opensWithTheImportedTopPicksAndTheCategoryRows() {
        assertEquals(listOf("Action (2)", "Drama (1)", "", "Shows (1)"), titles())
        assertEquals(listOf(2, 1), rows().take(2).map { strip(it).adapter!!.itemCount })
        assertEquals(View.GONE, rows()[2].visibility)
        assertEquals(4, strip(activity.findViewById(R.id.top_picks)).adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loader).visibility)
    }

    @Test
    fun aHolderOfAnEmptyCategoryShowsItsNextCategory() {
        // The first adapter of the ConcatAdapter holds the movie rows, and the empty category
        // lands at position 2. Binding one holder to it and then to Action checks that a hidden
        // holder is shown again when reused.
        val adapter = (activity.findViewById<RecyclerView>(R.id.category_rows).adapter as ConcatAdapter).adapters[0] as MovieCategoriesAdapter
        adapter.addMoreData(arrayListOf(MoviesModelClass().apply { liveStreamCategoryID = "5"; liveStreamCategoryName = "Empty" }))
        val holder = adapter.createViewHolder(activity.findViewById(R.id.category_rows), 0)
        adapter.bindViewHolder(holder, 2)
        assertEquals(View.GONE, holder.rootContainer.visibility)
        adapter.bindViewHolder(holder, 0)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), listOf(holder.rootContainer, holder.categoryName, holder.mainRecyclerView).map { it.visibility })
        assertEquals("Action (2)", holder.categoryName.text.toString())
    }

    @Test
    fun favouritesRowIsInsertedOnceThenUpdatedThenRemoved() {
        // The ids asserted below show that the first Action poster is movie 12. Starring it
        // inserts Favourites at the top, which moves the Action row to index 1, where that poster
        // shows its marker.
        longPress(rows()[0], 0)
        waitFor { titles() == listOf("Favourites (1)", "Action (2)", "Drama (1)", "", "Shows (1)") }
        val marker = strip(rows()[1]).getChildAt(0).findViewById<View>(R.id.favourite_marker)
        assertEquals(View.VISIBLE, marker.visibility)
        longPress(rows()[2], 0)
        waitFor { titles().take(3) == listOf("Favourites (2)", "Action (2)", "Drama (1)") }
        assertEquals(listOf("12", "21"), db.getFavouriteIDs("movie").sorted())
        // Index 0 is now the Favourites row, so each press unstars its first poster: the count
        // drops to one, then the row goes and the marker captured earlier hides.
        longPress(rows()[0], 0)
        waitFor { titles()[0] == "Favourites (1)" }
        longPress(rows()[0], 0)
        waitFor { titles() == listOf("Action (2)", "Drama (1)", "", "Shows (1)") }
        assertEquals(View.GONE, marker.visibility)
    }

    @Test
    fun aFavouriteFromAnotherDeviceReachesTheRows() {
        // A Firebase write made outside the app must reach the rows: a series Favourites row
        // appears after the movie rows, and the id is stored.
        FirebaseDatabase.getInstance().reference.child("user_1/series/41").setValue(true)
        waitFor { titles() == listOf("Action (2)", "Drama (1)", "Favourites (1)", "", "Shows (1)") }
        assertEquals(listOf("41"), db.getFavouriteIDs("series"))
    }
}
