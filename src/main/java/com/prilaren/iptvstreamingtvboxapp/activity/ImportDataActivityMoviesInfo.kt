/*
 * Copies the database handler's last-added movies onto the activity; handler must be non-null.
 */
package com.prilaren.iptvstreamingtvboxapp.activity

suspend fun startMoviesInfoRequest(activity: ImportDataActivity) {
    activity.lastAddedMoviesListXtreamCodes = activity.liveStreamDBHandlerActivity!!.lastAddedMovies
}
