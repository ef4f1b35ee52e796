/*
 * Lays out a block's assets as two-column cards with source, title, thumbnail, flag, share and
 * bookmark controls, and puts banner ad rows in for assets styled "banner". getItemViewType
 * returns 2 or 0, onCreateViewHolder builds the matching holder, and onBindViewHolder branches on
 * holder.itemViewType before it casts. Card binding reads the block's colours and shape models and
 * picks the bookmark icon from DbUtil.isBookmarked at each bind. Tapping save toggles the bookmark
 * and asks RecyclerView to rebind that row, which is how the icon gets refreshed.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.databinding.CardTwoColumnBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.models.Block
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.DbUtil
import com.callavia.android.utilities.OpenAssetUtils
import com.callavia.android.utilities.Utility
import java.util.Locale

class TwoColumnCardAdapter(private val block: Block) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    // 2 marks a banner ad item, 0 a regular card
    override fun getItemViewType(position: Int): Int
    {
        val card = block.assets[position]
        // The elvis operator binds tighter than ==, so this reads as (card.style ?: "") ==
        // "banner", and a null style gives a regular card.
        return if (card.style ?: "" == "banner")
        {
            2
        }
        else
        {
            0
        }
    }

    class TwoColumnCardHolder(val binding: CardTwoColumnBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        if (viewType == 2)
        {
            val itemBinding = ItemBannerAdBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return BannerViewHolder(itemBinding)
        }
        val cardBinding =
            CardTwoColumnBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TwoColumnCardHolder(cardBinding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        if (holder.itemViewType == 2)
        {
            (holder as BannerViewHolder).bindViewHolder(block.bannerAdUnit)
        }
        else
        {
            val card = block.assets[position]
            val cardBinding = (holder as TwoColumnCardHolder).binding

            if (Utility.isTablet(cardBinding.root.context))
            {
                // When Utility.isTablet is true, the card width becomes 240 dp in pixels;
                // otherwise the inflated layout's width stays.
                cardBinding.root.layoutParams.width = Utility.dpToPx(240f, cardBinding.root.context)
            }
            cardBinding.root.backgroundTintList = ColorStateList.valueOf(block.backgroundColor)
            // The corners of the thumbnail and the play button come from the block's shape models,
            // built with this card's context.
            cardBinding.ivResourceUrl.shapeAppearanceModel = block.getThumbShapeAppearanceModel(
                cardBinding.root.context
            )
            cardBinding.cvPlay.shapeAppearanceModel = block.getPlayShapeAppearanceModel(
                cardBinding.root.context
            )
            cardBinding.playIconImageView.setBackgroundColor(block.accentColor)

            if (card.source.isNullOrEmpty())
            {
                cardBinding.tvSource.visibility = View.GONE
            }
            else
            {
                // When a source is present, its visibility comes from
                // Configuration.getSourceVisibility rather than being forced to VISIBLE, so the
                // configuration decides whether it shows.
                cardBinding.tvSource.visibility = Configuration.getSourceVisibility()
                cardBinding.tvSource.text = card.source
                cardBinding.tvSource.setTextColor(block.textColor)
            }

            cardBinding.tvTitle.text = card.title ?: ""
            cardBinding.tvTitle.setTextColor(block.textColor)

            Picasso.get().load(card.imageUrl).into(cardBinding.ivResourceUrl)
            // Both branches set the visibility, so a recycled holder never keeps a play button
            // from an earlier video card.
            cardBinding.cvPlay.visibility = if (card.asset_icon == "video")
            {
                View.VISIBLE
            }
            else
            {
                View.GONE
            }

            if (card.flags.isNullOrEmpty())
            {
                cardBinding.flagTextView.visibility = View.GONE
            }
            else
            {
                cardBinding.flagTextView.visibility = View.VISIBLE
                cardBinding.flagTextView
                    .setBackgroundColor(Utility.getInstance().getFlagColor(card.flags))
                cardBinding.flagTextView.text = card.flags.uppercase(Locale.getDefault())
            }

            cardBinding.shareButton.setOnClickListener()
            {
                Utility.getInstance().shareArticle(card, cardBinding.root.context)
            }

            cardBinding.shareButton.imageTintList = ColorStateList.valueOf(Configuration.getBlockSecondaryColor())
            cardBinding.saveButton.imageTintList = ColorStateList.valueOf(Configuration.getBlockSecondaryColor())

            // The icon shows the bookmark state at bind time and changes only when this row is
            // bound again.
            cardBinding.saveButton.setImageResource(
                if (DbUtil.isBookmarked(card.uuid))
                {
                    R.drawable.bookmark_fill
                }
                else
                {
                    R.drawable.bookmark
                }
            )

            cardBinding.saveButton.setOnClickListener()
            {
                DbUtil.toggleBookmark(card)
                // Rebinding this row runs the setImageResource above again, so the icon shows the
                // toggled state. absoluteAdapterPosition is read at click time, not taken from the
                // bind-time position, so it follows the row if items have moved since binding.
                notifyItemChanged(holder.absoluteAdapterPosition)
            }

            cardBinding.root.setOnClickListener()
            {
                OpenAssetUtils.openAsset(cardBinding.root.context, card, block.style_2)
            }
        }
    }

    /**
     * A null assets list gives zero items.
     */
    override fun getItemCount(): Int = block.assets?.count() ?: 0
}
