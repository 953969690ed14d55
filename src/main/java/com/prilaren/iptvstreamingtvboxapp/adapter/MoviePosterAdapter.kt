package com.prilaren.iptvstreamingtvboxapp.adapter

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.firebase.database.DatabaseReference
import com.prilaren.iptvstreamingtvboxapp.callback.VodStreamsCallback
import com.prilaren.iptvstreamingtvboxapp.database.LiveStreamDBHandler

/** The poster strip of a movie row. */
class MoviePosterAdapter(
    context: Context,
    moviesList: ArrayList<VodStreamsCallback?>,
    backdrop: View,
    currentIndexPosition: Int,
    db: LiveStreamDBHandler?,
    scope: LifecycleCoroutineScope,
    ref: DatabaseReference?,
    rootNode: String,
    title: String
) : PosterAdapter<VodStreamsCallback>(
    context, moviesList, backdrop, currentIndexPosition, db, scope, ref, rootNode, title, "movie",
    { it?.streamId.toString() }, { it?.name }, { it?.streamIcon }
)
