/*
 * Binds each Marker in a fixed list to a reused slider card showing a thumbnail, an optional
 * provider label, a title and a watch-progress bar, themed with colors and shapes read from
 * Configuration. Tapping a card opens a full-screen video dialog for that marker through the
 * hosting activity's fragment manager.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.databinding.RowContinueWatchingSliderBinding
import com.callavia.android.dialogs.DialogFullScreenVideo
import com.callavia.android.mediaplayer.VideoPlayer
import com.callavia.android.models.Marker
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.activity

class ContinueWatchingSliderCardAdapter(private val markers: List<Marker>) :
    RecyclerView.Adapter<ContinueWatchingSliderCardAdapter.ContinueWatchingSliderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContinueWatchingSliderViewHolder {
        val binding = RowContinueWatchingSliderBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ContinueWatchingSliderViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ContinueWatchingSliderViewHolder, position: Int) {
        val marker = markers[position]

        // Apply theming

        holder.itemView.backgroundTintList =
                ColorStateList.valueOf(Configuration.getBlockBackgroundColor())
        holder.binding.ivThumbnail.shapeAppearanceModel = Configuration.getThumbShapeAppearanceModel(holder.itemView.context, false)
        holder.binding.ivPlay.setBackgroundColor(Configuration.getBlockAccentColor())

        // Only a non-null, non-empty provider shows the label. Both branches set visibility
        // because a recycled holder may still carry the previous row's state, and GONE frees the
        // label's space.
        if (marker.videoProvider.isNullOrEmpty().not()) {
            holder.binding.tvSource.visibility = View.VISIBLE
            holder.binding.tvSource.text = marker.videoProvider
            holder.binding.tvSource.setTextColor(Configuration.getBlockTextColor())
        } else {
            holder.binding.tvSource.visibility = View.GONE
        }

        // A null title becomes empty text so a reused row never keeps an older marker's title.
        holder.binding.tvTitle.text = marker.assetTitle ?: ""
        holder.binding.tvTitle.setTextColor(Configuration.getBlockTextColor())

        Picasso.get()
            .load(marker.previewUrl)
            .placeholder(R.drawable.default_image)
            .into(holder.binding.ivThumbnail)

        // Slider config
        holder.binding.progressBar.max = marker.duration
        // Max is set first because ProgressBar clamps progress to the current max. With duration
        // 600 and seconds 150 the bar shows a quarter, but setting progress under the default max
        // of 100 would clamp 150 to 100.
        holder.binding.progressBar.progress = marker.seconds
        holder.itemView.setOnClickListener {
            // The fragment manager is resolved from the item view only when the card is tapped.
            val manager = holder.itemView.activity().supportFragmentManager
            // The video has no other view: closing the full screen stops it.
            DialogFullScreenVideo.newInstance(manager, marker) { VideoPlayer.releasePlayer() }
        }
    }

    override fun getItemCount(): Int = markers.size

    class ContinueWatchingSliderViewHolder(val binding: RowContinueWatchingSliderBinding) :
        RecyclerView.ViewHolder(binding.root)
}
