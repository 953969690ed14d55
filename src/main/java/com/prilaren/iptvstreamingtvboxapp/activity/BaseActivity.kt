package com.prilaren.iptvstreamingtvboxapp.activity

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.prilaren.iptvstreamingtvboxapp.database.LiveStreamDBHandler
import com.prilaren.iptvstreamingtvboxapp.utils.Common

/** Base of every screen: opens the app's database before the screen reads it. */
open class BaseActivity : FragmentActivity() {
    /**
     * The shared handler is created before super.onCreate, so anything that runs during it already
     * finds it; later screens reuse the same one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (Common.liveStreamDBHandler == null) {
            Common.liveStreamDBHandler = LiveStreamDBHandler(applicationContext)
        }
        super.onCreate(savedInstanceState)
    }
}
