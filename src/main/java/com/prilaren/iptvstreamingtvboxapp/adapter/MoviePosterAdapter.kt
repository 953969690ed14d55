package com.prilaren.iptvstreamingtvboxapp.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DatabaseReference
import com.prilaren.iptvstreamingtvboxapp.callback.VodStreamsCallback
import com.prilaren.iptvstreamingtvboxapp.database.LiveStreamDBHandler

class MoviePosterAdapter(
    private val context: Context,
    private val moviesList: ArrayList<VodStreamsCallback?>,
    private val posterBGColorPalleteView: View,
    private val currentIndexPosition: Int,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String,
    private val title: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(View(context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    override fun getItemCount() = moviesList.size
}
