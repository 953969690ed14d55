/*
 * Saves One Stream VOD streams to the database and reports success through the shared Ref for the
 * caller. The steps run in order: run makeEmptyVODStreams, reset emptyMovies, add the stream list,
 * then mark the movie import as downloaded.
 */
package com.prilaren.iptvstreamingtvboxapp.activity

import com.prilaren.iptvstreamingtvboxapp.callback.VodStreamsCallbackOneStream
import com.prilaren.iptvstreamingtvboxapp.utils.AppConst
import kotlin.jvm.internal.Ref

suspend fun importVodStreamsOneStreamAPI(
    activity: ImportDataActivity,
    vodStreamsSavedToDB: Ref.ObjectRef<Boolean?>,
    vodStreamsCallbacks: VodStreamsCallbackOneStream
) {
    activity.liveStreamDBHandlerActivity?.run {
        makeEmptyVODStreams(
            activity.userID,
            activity.loginType, "user"
        )
    }
        .also { activity.emptyMovies = false }
    try {
        // Any exception, including one from a null handler, leaves the Ref false.
        vodStreamsSavedToDB.element = activity.liveStreamDBHandlerActivity!!.addAllAvailableMoviesOneStreamAPI(vodStreamsCallbacks.getVodStreamsList())
    } catch (e: Exception) {
        vodStreamsSavedToDB.element = false
    }
    // This runs after both success and failure, so callers must check the Ref.
    activity.liveStreamDBHandlerActivity?.updateImportStatus(
        "movies",
        AppConst.DOWNLOADED_STATUS
    )
}
