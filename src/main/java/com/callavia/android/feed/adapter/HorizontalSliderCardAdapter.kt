/*
 * Fills horizontally scrolling cards from a block's assets, each with thumbnail, optional play
 * overlay, source, title, flag, share and bookmark controls. There is a single view type, so
 * onCreateViewHolder always inflates one layout and onBindViewHolder fills it from block.assets at
 * the given position. Colors and the thumbnail and play shapes come from the block, and bookmark
 * state is read and toggled through DbUtil. Tapping a card passes it with the block's style_2 to
 * OpenAssetUtils.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.databinding.CardHorizontalSliderBinding
import com.callavia.android.models.Block
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.DbUtil
import com.callavia.android.utilities.OpenAssetUtils
import com.callavia.android.utilities.Utility
import java.util.Locale

/**
 * [HorizontalSliderCardAdapter] Represents the horizontal slider card adapter.
 *
 * @param block The [Block] object containing the block details and assets.
 */
class HorizontalSliderCardAdapter(private val block: Block) :
    RecyclerView.Adapter<HorizontalSliderCardAdapter.HorizontalSliderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalSliderViewHolder {
        return HorizontalSliderViewHolder(
            CardHorizontalSliderBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: HorizontalSliderViewHolder, position: Int) {
        // The asset is indexed directly, so the position must lie within the count that
        // getItemCount reports.
        val card = block.assets[position]

        holder.binding.apply {
            // Apply background color to the card
            root.backgroundTintList = ColorStateList.valueOf(block.backgroundColor)

            // Set image view shape appearance
            ivResourceUrl.shapeAppearanceModel =
                block.getThumbShapeAppearanceModel(root.context)

            // Set video play shape appearance
            cvPlay.shapeAppearanceModel =
                block.getPlayShapeAppearanceModel(root.context)

            // Apply play
            playIconImageView.setBackgroundColor(block.accentColor)

            // Set Source
            if (card.source.isNullOrEmpty()) {
                // A null or empty source hides both the source and the section label. With a
                // source, the source visibility comes from Configuration instead of being forced
                // visible.
                tvSource.visibility = View.GONE
                tvSection.visibility = View.GONE
            } else {
                tvSource.visibility = Configuration.getSourceVisibility()
                tvSource.text = card.source
                tvSource.setTextColor(block.textColor)
            }

            // Set title
            tvTitle.text = card.title ?: ""
            tvTitle.setTextColor(block.textColor)

            // Set image
            Picasso.get().load(card.imageUrl).into(ivResourceUrl)

            // Set election badge visibility
            ivElection.visibility =
                if (card.shouldShowElectionBadge()) View.VISIBLE else View.GONE

            // Set play icon visibility
            cvPlay.visibility = if (card.asset_icon == "video") View.VISIBLE else View.GONE

            // Set flag
            if (card.flags.isNullOrEmpty()) {
                // Each flag branch sets visibility explicitly because a recycled holder may still
                // show the previous card's flag. A flag such as "new" appears as "NEW" on a color
                // chosen from its text.
                flagTextView.visibility = View.GONE
            } else {
                flagTextView.visibility = View.VISIBLE
                flagTextView.setBackgroundColor(Utility.getInstance().getFlagColor(card.flags))
                flagTextView.text = card.flags.uppercase(Locale.getDefault())
            }

            // Set share button action
            shareButton.setOnClickListener {
                Utility.getInstance().shareArticle(card, root.context)
            }

            // Set share button tint
            shareButton.imageTintList =
                ColorStateList.valueOf(Configuration.getBlockSecondaryColor())

            // Set bookmark tint
            saveButton.imageTintList =
                ColorStateList.valueOf(Configuration.getBlockSecondaryColor())

            // Set bookmark status
            saveButton.setImageResource(
                if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill else R.drawable.bookmark
            )

            // Set bookmark click listener
            saveButton.setOnClickListener {
                DbUtil.toggleBookmark(card)
                // Notifying only this row rebinds it, which reruns isBookmarked and swaps the
                // icon. The position is looked up when clicked, so it stays correct if items have
                // shifted since binding.
                notifyItemChanged(holder.absoluteAdapterPosition)
            }

            // Set click listener
            holder.itemView.setOnClickListener {
                // The listener captures this bind's card, and rebinding a recycled holder replaces
                // it with the new card's listener.
                OpenAssetUtils.openAsset(
                    root.context,
                    card,
                    block.style_2
                )
            }
        }
    }

    override fun getItemCount(): Int {
        // A null asset list yields no rows.
        return block.assets?.size ?: 0
    }

    /**
     * The class is nested rather than inner because it only carries the binding and needs no
     * adapter reference.
     */
    class HorizontalSliderViewHolder(val binding: CardHorizontalSliderBinding) :
        RecyclerView.ViewHolder(binding.root)
}
