package com.prilaren.iptvstreamingtvboxapp.callback

import com.google.gson.annotations.SerializedName

/** A channel's programmes, as the panel's get_simple_data_table action returns them. */
class EpgListingsCallback {
    @SerializedName("epg_listings")
    var epgListings: ArrayList<EpgListing> = ArrayList()

    class EpgListing {
        @SerializedName("title")
        var title: String? = null

        @SerializedName("description")
        var description: String? = null

        /** Start and end in seconds since the epoch. */
        @SerializedName("start_timestamp")
        var startTimestamp: Long = 0

        @SerializedName("stop_timestamp")
        var stopTimestamp: Long = 0
    }
}
