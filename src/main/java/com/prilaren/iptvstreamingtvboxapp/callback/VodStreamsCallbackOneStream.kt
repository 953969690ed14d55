package com.prilaren.iptvstreamingtvboxapp.callback

import com.google.gson.annotations.SerializedName

/** A OneStream panel's stream list (movies, series or channels): {"status": ..., "data": [...]}. */
class VodStreamsCallbackOneStream {
    @SerializedName("status")
    var status: String? = null

    @SerializedName("data")
    private var data: ArrayList<Stream>? = null

    /**
     * Never null: a missing or null "data" array gives a new empty list, so callers can loop
     * without a check.
     */
    fun getVodStreamsList(): ArrayList<Stream> = data ?: ArrayList()

    class Stream {
        // Stored as the movie's stream_id in the movies table.
        @SerializedName("id")
        var id: Int? = null

        @SerializedName("name")
        var name: String? = null

        @SerializedName("image")
        var image: String? = null

        @SerializedName("category_id")
        var categoryId: String? = null

        /** When it was added, in seconds since the epoch. */
        @SerializedName("created_at")
        var createdAt: String? = null
    }
}
