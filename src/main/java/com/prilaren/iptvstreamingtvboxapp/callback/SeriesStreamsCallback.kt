package com.prilaren.iptvstreamingtvboxapp.callback

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A series of the Xtream Codes get_series list; also the series row the screens show. */
class SeriesStreamsCallback : Serializable {
    @SerializedName("num")
    var num: Int? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("series_id")
    var seriesID: Int? = null

    @SerializedName("cover")
    var cover: String? = null

    @SerializedName("rating")
    var rating: String? = null

    /**
     * Text here, but stored in an INTEGER column of series, where it orders each category's series
     * and lastAddedSeries newest first.
     */
    @SerializedName("last_modified")
    var lastModified: String? = null

    @SerializedName("category_id")
    var categoryId: String? = null
}
