/*
 * Stores the handler's last-added One Stream movies on the activity; a null handler throws.
 */
package com.prilaren.iptvstreamingtvboxapp.activity

suspend fun startMoviesInfoRequestOneStreamAPI(activity: ImportDataActivity) {
    activity.lastAddedMoviesListOneStream = activity.liveStreamDBHandlerActivity!!.getLastAddedMoviesOneStreamAPI()
}
