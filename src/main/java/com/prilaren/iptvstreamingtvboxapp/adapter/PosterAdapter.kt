/*
 * Binds the posters of one row. The three lambdas supplied by MoviePosterAdapter and
 * SeriesPosterAdapter pick each item's ID, name and image, so the same code serves both kinds.
 * Favourite markers come from the dashboard's favourites row. A long press writes the toggle to
 * the database, then to Firebase, then tells the dashboard, which re-notifies the affected posters
 * through notifyIDs.
 */
package com.prilaren.iptvstreamingtvboxapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.google.firebase.database.DatabaseReference
import com.prilaren.iptvstreamingtvboxapp.R
import com.prilaren.iptvstreamingtvboxapp.activity.DashboardTVActivity
import com.prilaren.iptvstreamingtvboxapp.database.LiveStreamDBHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A row's ([title]) posters; a long press toggles one as favourite. */
open class PosterAdapter<T>(
    private val context: Context,
    val list: ArrayList<T?>,
    private val backdrop: View,
    private val currentIndexPosition: Int,
    private val db: LiveStreamDBHandler?,
    private val scope: LifecycleCoroutineScope,
    private val ref: DatabaseReference?,
    private val rootNode: String,
    private val title: String,
    private val kind: String,
    private val id: (T?) -> String,
    private val name: (T?) -> String?,
    private val image: (T?) -> String?
) : RecyclerView.Adapter<PosterAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.poster_image)
        val name: TextView = view.findViewById(R.id.poster_name)
        val marker: View = view.findViewById(R.id.favourite_marker)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.poster_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        val id = id(item)
        holder.image.load(image(item)) {
            placeholder(R.color.unfocused)
            error(R.color.unfocused)
        }
        holder.name.text = name(item)
        // False whenever the context is not the dashboard, so the marker stays hidden there.
        val favourite = (context as? DashboardTVActivity)?.isFavourite(kind, id) == true
        holder.marker.visibility = if (favourite) View.VISIBLE else View.GONE
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) backdrop.setBackgroundResource(R.color.poster_backdrop)
        }
        // Returning true consumes the long press, so no click follows it.
        holder.itemView.setOnLongClickListener {
            toggleFavourite(id)
            true
        }
    }

    override fun getItemCount() = list.size

    /**
     * Scrolls to the caller's starting index each time the strip is attached.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.scrollToPosition(currentIndexPosition)
    }

    /**
     * null rebinds every poster; otherwise only posters whose ID is in ids are rebound.
     */
    fun notifyIDs(ids: Collection<String>?) = list.forEachIndexed { i, item ->
        if (ids == null || id(item) in ids) notifyItemChanged(i, "favourite")
    }

    /** Toggles [id] in the database, then in Firebase; tells the dashboard. */
    private fun toggleFavourite(id: String) {
        // Without a database the toggle does nothing.
        if (db == null) return
        scope.launch {
            val added = withContext(Dispatchers.IO) {
                // Checking and writing in the same IO block gives added the new state: true when
                // the ID was not a favourite before.
                val favourite = db.checkFavourite(kind, id)
                if (favourite) db.deleteFavourite(kind, id) else db.addToFavourite(kind, id)
                !favourite
            }
            // The Firebase key is rootNode/kind/id with the value true; removing the favourite
            // deletes the key.
            ref?.child("$rootNode/$kind/$id")?.run { if (added) setValue(true) else removeValue() }
            (context as? DashboardTVActivity)?.favouriteToggled(kind, id, added, title)
        }
    }
}
