package com.prilaren.iptvstreamingtvboxapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.prilaren.iptvstreamingtvboxapp.activity.DashboardTVActivity
import com.prilaren.iptvstreamingtvboxapp.utils.AppConst
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (README: `bash start.sh`), left out of the normal test run: saves a login that
 * points at the panel stand-in on port -Dpanel.port, as the login screen of the full app would,
 * launches the launcher activity, follows each screen that opens (on the dashboard, its TV guide
 * and settings buttons) and saves a screenshot of each under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class StartExample {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Uses commit, which is synchronous, so the login is saved before the launcher reads it.
        app.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.LOGIN_PREF_SERVER_URL, "http://127.0.0.1:" + System.getProperty("panel.port"))
            .putString(AppConst.LOGIN_PREF_USERNAME, "demo")
            .putString(AppConst.LOGIN_PREF_PASSWORD, "secret")
            .putString(AppConst.LOGIN_PREF_LOGIN_TYPE, AppConst.TYPE_API)
            .putInt(AppConst.LOGIN_PREF_USER_ID, 7)
            .commit()
        // Screens are visited breadth first. The !! fails the run if the package has no launcher
        // activity.
        val screens = ArrayDeque(listOf(app.packageManager.getLaunchIntentForPackage(app.packageName)!!))
        File("target/screens").mkdirs()
        var count = 0
        while (screens.isNotEmpty()) {
            val intent = screens.removeFirst()
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            // setup() takes the screen through create, start and resume, so it is laid out before
            // the shot.
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            val started = ArrayList<Intent>()
            // Waits for the screen's work: the launcher until it opens the next screen, the others 3 s.
            val deadline = System.currentTimeMillis() + if (count == 0) 20_000 else 3_000
            while (started.isEmpty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
                // The wait ends at the first started screen. Any other screens started in the same
                // pass are not queued, except on the dashboard.
                shadowOf(activity).nextStartedActivity?.let { started.add(it) }
            }
            // count is incremented before use, so files are numbered from 1 in visiting order.
            shot(activity, "${++count}_${type.simpleName}")
            if (activity is DashboardTVActivity) {
                // Both buttons are clicked before draining, so their screens join any screen the
                // dashboard started on its own.
                for (id in listOf(R.id.tv_guide, R.id.settings)) activity.findViewById<View>(id).performClick()
                generateSequence { shadowOf(activity).nextStartedActivity }.forEach { started.add(it) }
            }
            screens.addAll(started)
        }
    }

    private fun shot(activity: Activity, name: String) {
        val root = activity.window.decorView
        // The decor view must be laid out. A width or height of 0 makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screens/$name.png")
    }
}
