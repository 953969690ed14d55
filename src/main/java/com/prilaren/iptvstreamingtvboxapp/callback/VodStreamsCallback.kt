package com.prilaren.iptvstreamingtvboxapp.callback

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A movie of the Xtream Codes get_vod_streams list; also the movie row the screens show. */
class VodStreamsCallback : Serializable {
    @SerializedName("num")
    var num: Int? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("stream_id")
    var streamId: Int? = null

    @SerializedName("stream_icon")
    var streamIcon: String? = null

    @SerializedName("rating")
    var rating: String? = null

    /**
     * Text here, but stored in the INTEGER column added, which orders each category's movies and
     * lastAddedMovies newest first.
     */
    @SerializedName("added")
    var added: String? = null

    @SerializedName("category_id")
    var categoryId: String? = null

    @SerializedName("container_extension")
    var containerExtension: String? = null
}
