/*
 * Shows every asset of a block as a video card with thumbnail, source, title and flag, all of one
 * view type. onCreateViewHolder inflates a CardVideoSliderBinding, and onBindViewHolder fills it
 * from block.assets[position] using the block's colours and thumbnail shape. A tap passes the
 * whole block and the tapped index to VideoListActivity.newInstance instead of opening that single
 * asset.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.activities.VideoListActivity
import com.callavia.android.databinding.CardVideoSliderBinding
import com.callavia.android.models.Block
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.Utility
import java.util.Locale

class VideoSliderCardAdapter(private val block: Block) :
    RecyclerView.Adapter<VideoSliderCardAdapter.VideoSliderHolder>()
{
    class VideoSliderHolder(val binding: CardVideoSliderBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoSliderHolder
    {
        val cardBinding =
            CardVideoSliderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VideoSliderHolder(cardBinding)
    }

    override fun onBindViewHolder(holder: VideoSliderHolder, position: Int)
    {
        val cardBinding = holder.binding
        // This adapter has no banner view type, so an asset styled "banner" is still drawn as a
        // video card here.
        val card = block.assets[position]

        cardBinding.root.backgroundTintList = ColorStateList.valueOf(block.backgroundColor)
        cardBinding.ivThumbnail.shapeAppearanceModel = block.getThumbShapeAppearanceModel(
            holder.itemView.context
        )
        cardBinding.ivPlay.setBackgroundColor(Configuration.getBlockAccentColor())

        if (card.source.isNullOrEmpty())
        {
            cardBinding.tvSource.visibility = View.GONE
        }
        else
        {
            // When a source is present, Configuration.getSourceVisibility decides whether it
            // shows, rather than the view being forced visible.
            cardBinding.tvSource.visibility = Configuration.getSourceVisibility()
            cardBinding.tvSource.text = card.source
            cardBinding.tvSource.setTextColor(block.textColor)
        }

        cardBinding.tvTitle.text = card.title ?: ""
        cardBinding.tvTitle.setTextColor(block.textColor)
        Picasso.get().load(card.imageUrl).into(cardBinding.ivThumbnail)

        // Null and empty flags both hide the label, and the else branch makes it visible again
        // after recycling.
        if (card.flags.isNullOrEmpty())
        {
            cardBinding.tvFlag.visibility = View.GONE
        }
        else
        {
            cardBinding.tvFlag.visibility = View.VISIBLE
            cardBinding.tvFlag.setBackgroundColor(Utility.getInstance().getFlagColor(card.flags))
            cardBinding.tvFlag.text = card.flags.uppercase(Locale.getDefault())
        }

        holder.itemView.setOnClickListener()
        {
            // position is the index captured when the row was bound and is not read again when the
            // tap happens.
            VideoListActivity.newInstance(holder.itemView.context, block, position)
        }
    }

    /**
     * A null assets list gives zero items.
     */
    override fun getItemCount(): Int = block.assets?.count() ?: 0
}
