/*
 * Turns a block's assets into list rows, each either a banner ad or a headline card with
 * thumbnail, title, flag, source, timestamp, share and bookmark controls. getItemViewType sorts
 * each row into banner type 2 or card type 0. onCreateViewHolder inflates the layout for that
 * type, and onBindViewHolder casts the holder back by the same type to fill it. Cards share the
 * block's colors and thumbnail shape, bookmark state goes through DbUtil, and a tap opens the card
 * through OpenAssetUtils with the block's style_2.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.databinding.CardHeadlineWithPreviewBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.models.Block
import com.callavia.android.models.Card
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.DbUtil
import com.callavia.android.utilities.OpenAssetUtils
import com.callavia.android.utilities.Utility
import java.util.Locale

/**
 * [HeadlineWithPreviewCardAdapter] Represents the HeadlineWithPreview card adapter.
 * Assets styled as "banner" are shown as banner ads.
 *
 * @param block The [Block] object containing the block details and assets.
 */
class HeadlineWithPreviewCardAdapter(
    val block: Block
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        // Only a style of exactly "banner" gives type 2. A null style becomes an empty string and
        // falls to type 0, and so does "Banner", because the comparison is case-sensitive.
        return if (block.assets[position].style.orEmpty() == "banner") 2 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 2) {
            // This type number must match the one from getItemViewType, or the cast in
            // onBindViewHolder fails.
            return BannerViewHolder(ItemBannerAdBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        val binding = CardHeadlineWithPreviewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HeadlinePreviewViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Branching on the holder's own view type keeps each cast paired with the holder made for
        // it. A banner row binds only the block's ad unit, not the asset.
        if (holder.itemViewType == 2) {
            (holder as BannerViewHolder).bindViewHolder(block.bannerAdUnit)
        } else {
            val card: Card = block.assets[position]

            (holder as HeadlinePreviewViewHolder).binding.apply {

                // Apply background color to the card
                root.backgroundTintList = ColorStateList.valueOf(block.backgroundColor)

                // Set image view shape appearance
                imageView.shapeAppearanceModel = block.getThumbShapeAppearanceModel(root.context)

                // Set title
                titleTextView.text = card.title ?: ""
                titleTextView.setTextColor(block.textColor)

                // Set flag
                if (card.flags.isNullOrEmpty()) {
                    // Visibility is set in both branches because holders are reused, so a card
                    // without flags must hide a flag view that an earlier card showed.
                    flagTextView.visibility = View.GONE
                } else {
                    flagTextView.visibility = View.VISIBLE
                    // The flag text picks the background color, and the label shows upper-cased in
                    // the device locale, so "live" becomes "LIVE".
                    flagTextView.setBackgroundColor(Utility.getInstance().getFlagColor(card.flags))
                    flagTextView.text = card.flags.uppercase(Locale.getDefault())
                }

                // Set Source
                if (card.source == null) {
                    // Only a null source hides the row, so an empty string still shows blank text.
                    // A non-null source takes its visibility from Configuration rather than being
                    // forced visible.
                    sourceTextView.visibility = View.GONE
                } else {
                    sourceTextView.visibility = Configuration.getSourceVisibility()
                    sourceTextView.text = card.source
                    sourceTextView.setTextColor(block.textColor)
                }

                // Set timestamp
                dateTextView.text = card.getTimeStamp(root.context)
                dateTextView.setTextColor(block.textColor)

                // Apply play
                playIconImageView.setBackgroundColor(block.accentColor)
                playIconImageView.visibility =
                    if (card.asset_icon == "video") View.VISIBLE else View.GONE

                // Set election badge visibility
                ivElection.visibility =
                    if (!card.shouldShowElectionBadge()) View.GONE else View.VISIBLE

                // Set image
                Picasso.get()
                    .load(card.imageUrl)
                    .into(imageView)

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
                    // Rebinding just this row reruns the isBookmarked check, so the icon swaps
                    // between bookmark and bookmark_fill. The position is read at click time, not
                    // captured at bind.
                    notifyItemChanged(holder.absoluteAdapterPosition)
                }

                // Set click listener
                holder.itemView.setOnClickListener {
                    OpenAssetUtils.openAsset(
                        root.context,
                        card,
                        block.style_2
                    )
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // A null asset list counts as zero rows.
        return block.assets?.size ?: 0
    }

    inner class HeadlinePreviewViewHolder(val binding: CardHeadlineWithPreviewBinding) :
        RecyclerView.ViewHolder(binding.root)

}
