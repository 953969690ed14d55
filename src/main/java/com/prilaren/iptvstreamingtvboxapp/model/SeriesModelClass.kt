package com.prilaren.iptvstreamingtvboxapp.model

import com.prilaren.iptvstreamingtvboxapp.callback.SeriesStreamsCallback

/** A dashboard row: a series category (id "-1" is the favourites row) with its series. */
class SeriesModelClass {
    var liveStreamCategoryID: String? = null
    var liveStreamCategoryName: String? = null
    /**
     * The counter is nullable here, unlike in LiveStreamCategoryIdDBModel, so readers must handle
     * null.
     */
    var liveStreamCounter: Int? = null
    var currentIndexPosition: Int? = 0
    /**
     * The list starts empty, never null, but its elements are nullable.
     */
    var seriesList: ArrayList<SeriesStreamsCallback?> = ArrayList()
}
