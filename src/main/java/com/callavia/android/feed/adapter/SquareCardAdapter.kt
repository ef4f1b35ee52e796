/*
 * Lays out a block's assets as square cards and puts banner ad rows wherever an asset's style is
 * "banner". getItemViewType picks 2 or 0 for each asset, onCreateViewHolder inflates a
 * BannerViewHolder or a SquareCardHolder for that type, and onBindViewHolder checks
 * holder.itemViewType to cast the holder back and fill it. Card rows take the block's colours,
 * load the image with Picasso, show a play icon for video assets and a flag label when flags is
 * set. A tap opens the asset through OpenAssetUtils with block.style_2.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.databinding.CardSquareBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.models.Block
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.OpenAssetUtils
import com.callavia.android.utilities.Utility
import java.util.Locale

class SquareCardAdapter(private val block: Block) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    // 2 marks a banner ad item, 0 a regular card
    override fun getItemViewType(position: Int): Int
    {
        val card = block.assets[position]
        // A null style falls back to the empty string, so an asset without a style counts as a
        // regular card.
        if ((card?.style ?: "") == "banner")
        {
            return 2
        }
        return 0
    }

    class SquareCardHolder(val binding: CardSquareBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        if (viewType == 2)
        {
            val itemBinding = ItemBannerAdBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return BannerViewHolder(itemBinding)
        }
        val cardBinding = CardSquareBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SquareCardHolder(cardBinding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        // The casts below rely on onCreateViewHolder building a BannerViewHolder for type 2 and a
        // SquareCardHolder for anything else, so both methods must use the same type numbers.
        if (holder.itemViewType == 2)
        {
            (holder as BannerViewHolder).bindViewHolder(block.bannerAdUnit)
        }
        else
        {
            val card = block.assets[position]
            val cardBinding = (holder as SquareCardHolder).binding
            if (Utility.isTablet(cardBinding.root.context))
            {
                // When Utility.isTablet is true, the width becomes 240 dp converted to pixels by
                // Utility.dpToPx; otherwise the inflated layout's width stays.
                cardBinding.root.layoutParams.width = Utility.dpToPx(240f, cardBinding.root.context)
            }

            cardBinding.root.backgroundTintList = ColorStateList.valueOf(block.backgroundColor)
            cardBinding.tvTitle.text = card.title ?: ""
            cardBinding.tvTitle.setTextColor(block.textColor)

            Picasso.get().load(card.imageUrl).into(cardBinding.ivResourceUrl)
            cardBinding.playIconImageView.setBackgroundColor(Configuration.getBlockAccentColor())

            // Both branches set the visibility, so a recycled holder never keeps the play icon
            // from an earlier video card.
            cardBinding.playIconImageView.visibility = if (card.asset_icon == "video")
            {
                View.VISIBLE
            }
            else
            {
                View.GONE
            }

            // Null and empty flags both hide the label, and the else branch sets it visible again
            // after recycling.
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
