/*
 * Renders MediaItemData rows in a RecyclerView and reports taps through the constructor's
 * callback. ListAdapter diffs each submitted list off the main thread. Rows are matched by mediaId
 * and redrawn only when some field differs.
 */
package io.weldelin.fornews

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/** One row of a media list: an album (browsable) or a track. */
data class MediaItemData(val mediaId: String, val title: String, val subtitle: String, val browsable: Boolean)

class MediaItemAdapter(private val itemClickedListener: (MediaItemData) -> Unit) :
    ListAdapter<MediaItemData, MediaItemAdapter.ViewHolder>(object : DiffUtil.ItemCallback<MediaItemData>() {
        /**
         * Identity is the media id alone, so an item whose title changes but whose id stays the
         * same is animated as a change, not as a remove plus an insert.
         */
        override fun areItemsTheSame(oldItem: MediaItemData, newItem: MediaItemData) = oldItem.mediaId == newItem.mediaId
        override fun areContentsTheSame(oldItem: MediaItemData, newItem: MediaItemData) = oldItem == newItem
    }) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val subtitle: TextView = view.findViewById(R.id.subtitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.fragment_mediaitem, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.title.text = item.title
        holder.subtitle.text = item.subtitle
        // The click listener captures this bind's item and is replaced on every bind, so a
        // recycled holder reports the row it shows now.
        holder.itemView.setOnClickListener { itemClickedListener(item) }
    }
}
