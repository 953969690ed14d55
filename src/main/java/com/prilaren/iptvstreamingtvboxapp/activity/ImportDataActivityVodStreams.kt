/*
 * Saves the callbacks' VOD streams to the database and reports the outcome through the shared Ref,
 * which the caller reads after this suspend call returns. The steps run in order: run
 * makeEmptyVODStreams, reset emptyMovies, add the movies, then mark the movie import as
 * downloaded.
 */
package com.prilaren.iptvstreamingtvboxapp.activity

import com.prilaren.iptvstreamingtvboxapp.callback.VodStreamsCallback
import com.prilaren.iptvstreamingtvboxapp.utils.AppConst
import kotlin.jvm.internal.Ref

suspend fun importVodStreams(
    activity: ImportDataActivity,
    vodStreamsCallbacks: MutableList<VodStreamsCallback>,
    vodStreamsSavedToDB: Ref.ObjectRef<Boolean?>
) {
    // emptyMovies is reset even when the handler is null, because also runs on the null result.
    activity.liveStreamDBHandlerActivity?.run { makeEmptyVODStreams(activity.userID, activity.loginType, "user") }
        .also { activity.emptyMovies = false }
    try {
        // A null handler throws here and is caught below, so the Ref ends up false.
        vodStreamsSavedToDB.element = activity.liveStreamDBHandlerActivity!!.addAllAvailableMovies(vodStreamsCallbacks, "user")
        if (vodStreamsSavedToDB.element!!)
            vodStreamsSavedToDB.element = true
        else
            vodStreamsSavedToDB.element = false
    } catch (e: Exception) {
        vodStreamsSavedToDB.element = false
    }
    // The status is set whether saving succeeded or failed; only the Ref tells them apart.
    activity.liveStreamDBHandlerActivity?.updateImportStatus(
        "movies",
        AppConst.DOWNLOADED_STATUS
    )
}
