/*
 * Stores the handler's last-added One Stream series on the activity; a null handler throws.
 */
package com.prilaren.iptvstreamingtvboxapp.activity

suspend fun startSeriesInfoRequestOneStream(activity: ImportDataActivity) {
    activity.lastAddedSeriesListOneStream = activity.liveStreamDBHandlerActivity!!.lastAddedSeriesOneStream
}
