/*
 * Runs makeEmptyMovieCategory for the activity's user and login type, then adds the callback's
 * category list. The let ignores the first call's result, so adding always follows clearing. A
 * null handler skips both calls and yields null.
 */
package com.prilaren.iptvstreamingtvboxapp.activity

import com.prilaren.iptvstreamingtvboxapp.callback.LiveStreamCategoriesCallbackOneStream

suspend fun importVodCategoriesOneStream(activity: ImportDataActivity, vodCategoriesCallback: LiveStreamCategoriesCallbackOneStream) =
    activity.liveStreamDBHandlerActivity?.run { makeEmptyMovieCategory(activity.userID, activity.loginType, "user") }
        .let { activity.liveStreamDBHandlerActivity?.addMovieCategoriesOneStream(vodCategoriesCallback.getCategoryList()) }
