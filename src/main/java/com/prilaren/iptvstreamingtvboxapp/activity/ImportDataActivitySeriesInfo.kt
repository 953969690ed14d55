/*
 * Copies the handler's last-added series list onto the activity; handler must be non-null.
 */
package com.prilaren.iptvstreamingtvboxapp.activity

suspend fun startSeriesInfoRequest(activity: ImportDataActivity) {
    activity.lastAddedSeriesListXtreamCodes = activity.liveStreamDBHandlerActivity!!.lastAddedSeries
}
