package com.prilaren.iptvstreamingtvboxapp.callback

import com.google.gson.annotations.SerializedName

/** A channel of the Xtream Codes get_live_streams list; also the channel row of the TV guide. */
class LiveStreamsCallback {
    @SerializedName("num")
    var num: Int? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("stream_id")
    var streamId: Int? = null

    @SerializedName("stream_icon")
    var streamIcon: String? = null

    /**
     * Holds the panel's EPG id as text; the guide's programmes here are stored and looked up by
     * streamId, not by this id.
     */
    @SerializedName("epg_channel_id")
    var epgChannelId: String? = null

    @SerializedName("category_id")
    var categoryId: String? = null
}
