package com.prilaren.iptvstreamingtvboxapp.callback

import com.google.gson.annotations.SerializedName

/** A category of the Xtream Codes get_vod_categories, get_series_categories and get_live_categories lists. */
class LiveStreamCategoriesCallback {
    /**
     * Both stay null when the key is absent. For OneStream the import fills them from id and name.
     */
    @SerializedName("category_id")
    var categoryId: String? = null

    @SerializedName("category_name")
    var categoryName: String? = null
}
