/*
 * Holds a category's id, name and counter as plain mutable fields.
 */
package com.prilaren.iptvstreamingtvboxapp.model

class LiveStreamCategoryIdDBModel {
    var liveStreamCategoryID: String? = null
    var liveStreamCategoryName: String? = null
    var liveStreamCounter: Int = 0
}
