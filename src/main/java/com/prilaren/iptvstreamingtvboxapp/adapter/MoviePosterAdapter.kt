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
    posterBGColorPalleteView: View,
    currentIndexPosition: Int,
    liveStreamDBHandler: LiveStreamDBHandler?,
    lifecycleScope: LifecycleCoroutineScope,
    firebaseDBReference: DatabaseReference?,
    rootNode: String,
    title: String
) : PosterAdapter<VodStreamsCallback>(
    context, moviesList, posterBGColorPalleteView, currentIndexPosition, liveStreamDBHandler,
    lifecycleScope, firebaseDBReference, rootNode, title, "movie"
) {
    override fun id(item: VodStreamsCallback?) = item?.streamId.toString()
    override fun name(item: VodStreamsCallback?) = item?.name
    override fun image(item: VodStreamsCallback?) = item?.streamIcon
}
