package com.prilaren.iptvstreamingtvboxapp.adapter

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.firebase.database.DatabaseReference
import com.prilaren.iptvstreamingtvboxapp.callback.SeriesStreamsCallback
import com.prilaren.iptvstreamingtvboxapp.database.LiveStreamDBHandler

/** The poster strip of a series row. */
class SeriesPosterAdapter(
    context: Context,
    seriesList: ArrayList<SeriesStreamsCallback?>,
    posterBGColorPalleteView: View,
    currentIndexPosition: Int,
    lifecycleScope: LifecycleCoroutineScope,
    liveStreamDBHandler: LiveStreamDBHandler?,
    firebaseDBReference: DatabaseReference?,
    rootNode: String,
    title: String
) : PosterAdapter<SeriesStreamsCallback>(
    context, seriesList, posterBGColorPalleteView, currentIndexPosition, liveStreamDBHandler,
    lifecycleScope, firebaseDBReference, rootNode, title, "series"
) {
    override fun id(item: SeriesStreamsCallback?) = item?.seriesID.toString()
    override fun name(item: SeriesStreamsCallback?) = item?.name
    override fun image(item: SeriesStreamsCallback?) = item?.cover
}
