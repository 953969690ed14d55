/*
 * Parses a OneStream category response; importAll checks that status is "success" before reading
 * the categories.
 */
package com.prilaren.iptvstreamingtvboxapp.callback

import com.google.gson.annotations.SerializedName

/** A OneStream panel's category list: {"status": ..., "data": [{"id": ..., "name": ...}]}. */
class LiveStreamCategoriesCallbackOneStream {
    @SerializedName("status")
    var status: String? = null

    @SerializedName("data")
    private var data: ArrayList<Category>? = null

    /**
     * A missing "data" field yields an empty list.
     */
    fun getCategoryList(): ArrayList<Category> = data ?: ArrayList()

    class Category {
        @SerializedName("id")
        var id: String? = null

        @SerializedName("name")
        var name: String? = null
    }
}
