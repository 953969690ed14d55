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
    backdrop: View,
    currentIndexPosition: Int,
    scope: LifecycleCoroutineScope,
    db: LiveStreamDBHandler?,
    ref: DatabaseReference?,
    rootNode: String,
    title: String
) : PosterAdapter<SeriesStreamsCallback>(
    context, seriesList, backdrop, currentIndexPosition, db, scope, ref, rootNode, title, "series",
    { it?.seriesID.toString() }, { it?.name }, { it?.cover }
)
