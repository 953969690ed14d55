package com.prilaren.iptvstreamingtvboxapp.activity

import com.prilaren.iptvstreamingtvboxapp.callback.SeriesStreamsCallback
import com.prilaren.iptvstreamingtvboxapp.callback.VodStreamsCallback
import com.prilaren.iptvstreamingtvboxapp.database.LiveStreamDBHandler

class ImportDataActivity : BaseActivity() {
    var liveStreamDBHandlerActivity: LiveStreamDBHandler? = null
    var userID: Int = 0
    var loginType: String? = null
    var emptyMovies: Boolean = true
    var lastAddedMoviesListXtreamCodes: ArrayList<VodStreamsCallback>? = null
    var lastAddedMoviesListOneStream: ArrayList<VodStreamsCallback>? = null
    var lastAddedSeriesListXtreamCodes: ArrayList<SeriesStreamsCallback>? = null
    var lastAddedSeriesListOneStream: ArrayList<SeriesStreamsCallback>? = null
}
