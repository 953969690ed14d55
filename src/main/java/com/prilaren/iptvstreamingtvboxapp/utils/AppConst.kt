package com.prilaren.iptvstreamingtvboxapp.utils

/**
 * Constants and the lists the screens share while the app runs.
 */
object AppConst {
    /**
     * These are keys in saved preferences. Renaming one loses whatever was saved under the old
     * name.
     */
    const val LOGIN_SHARED_PREFERENCE = "loginPrefs"
    const val LOGIN_PREF_SERVER_URL = "serverUrl"
    const val LOGIN_PREF_USERNAME = "username"
    const val LOGIN_PREF_PASSWORD = "password"
    const val LOGIN_PREF_LOGIN_TYPE = "loginType"
    const val LOGIN_PREF_USER_ID = "userID"
    const val LOGIN_PREF_USER_AGENT = "userAgent"
    const val USER_AGENT = "IPTVStreamingTVBox"

    // Login (app) types
    const val TYPE_API = "api"
    const val TYPE_ONESTREAM = "onestream"
    const val TYPE_M3U = "m3u"

    const val DOWNLOADED_STATUS = "1"

    // Extras handed from the import to the dashboard
    const val TOP_PICKS_MOVIES = "top_picks_movies"
    const val TOP_PICKS_SERIES = "top_picks_series"

    var shouldAnimateFragmentOnResume = false

    /** Stream ids of the favourite live channels, loaded before the TV guide opens. */
    var liveFavouritesList = ArrayList<String>()

    /**
     * These lists live as long as the process and are shared by every screen. Nothing here clears
     * them.
     */
    var moviesStreamIDsToNotify = ArrayList<String>()
    var seriesStreamIDsToNotify = ArrayList<String>()
    var isMoviesFragmentResumedFrom = ""
    var isSeriesFragmentResumedFrom = ""
}
