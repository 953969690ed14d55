package com.prilaren.iptvstreamingtvboxapp.activity

class DashboardTVActivity : BaseActivity() {
    fun hideLoader() {}
    fun notifyTopPicksAdapter(streamID: String? = null) {}
    fun notifyTopPicksAdapterAfterResume(streamIDs: ArrayList<String>) {}
    fun notifyMoviesContinueWatchingAdapter() {}
    fun notifyMoviesContinueWatchingAdapterFavorites(streamID: String?) {}
    fun notifySeriesContinueWatchingAdapter() {}
    fun notifySeriesContinueWatchingAdapterFavorites(streamID: String?) {}
    fun notifySubAdapterWithStreamIDAfterResumeMovies(streamIDs: ArrayList<String>) {}
    fun notifySubAdapterWithStreamIDAfterResumeSeries(streamIDs: ArrayList<String>) {}
    fun notifyMoviesRowWithCategoryID(categoryID: String) {}
    fun notifySeriesRowWithCategoryID(categoryID: String) {}
    fun favoriteRowInsertedMoviesFirstTime(from: String?) {}
    fun favoriteRowInsertedSeriesFirstTime(from: String?) {}
    fun favoriteRowRemovedMovies(position: Int) {}
    fun favoriteRowRemovedSeries(position: Int) {}
}
