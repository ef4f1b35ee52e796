/*
 * Lists a Block's assets as portrait cards or banner ad rows in a RecyclerView. getItemViewType
 * marks style "banner" as type 2, onCreateViewHolder inflates the banner or card layout for that
 * type, and onBindViewHolder casts the holder by the same type before filling it. Card rows take
 * their colours from the Block, load the image with Picasso and open the asset on tap.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.databinding.CardPortraitBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.models.Block
import com.callavia.android.models.Card
import com.callavia.android.utilities.OpenAssetUtils
import com.callavia.android.utilities.Utility
import java.util.Locale

class PortraitCardAdapter(val block: Block) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class PortraitCardHolder(val binding: CardPortraitBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemViewType(position: Int): Int {
        val asset = block.assets!![position]
        val style = if (asset.style != null) asset.style else ""
        /**
         * A null style is treated as empty, so only an exact "banner" yields 2 and everything else
         * yields 0.
         */
        return if (style == "banner") 2 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than 2 gets a portrait card, so this number must stay equal to the one
        // returned by getItemViewType.
        return if (viewType == 2) {
            BannerViewHolder(
                ItemBannerAdBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        } else {
            PortraitCardHolder(
                CardPortraitBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast trusts that onCreateViewHolder built a BannerViewHolder for every type-2 row;
        // if the two numbers drifted apart this cast would throw ClassCastException.
        if (viewHolder.itemViewType == 2) {
            (viewHolder as BannerViewHolder).bindViewHolder(block.bannerAdUnit)
        } else {
            val card = block.assets[position]
            val holder = viewHolder as PortraitCardHolder
            val binding = holder.binding
            // On tablets the card width is set to 240 dp converted to pixels by Utility.dpToPx; on
            // other devices the inflated width is left unchanged.
            if (Utility.isTablet(binding.root.context)) {
                binding.root.layoutParams.width = Utility.dpToPx(240f, binding.root.context)
            }
            binding.root.backgroundTintList =
                ColorStateList.valueOf(block.backgroundColor)
            binding.tvTitle.text = if (card.title != null) card.title else ""
            binding.tvTitle.setTextColor(block.textColor)
            Picasso.get().load(card.imageUrl).into(binding.ivResourceUrl)
            binding.playIconImageView.setBackgroundColor(block.accentColor)
            // Only an asset_icon of exactly "video" shows the play icon; null or any other value
            // hides it.
            binding.playIconImageView.visibility =
                if (card.asset_icon == "video") View.VISIBLE else View.GONE
            // Null or empty flags hide the badge; otherwise the upper-cased flag text sits on a
            // colour Utility picks for that value.
            if (card.flags != null && card.flags.isNotEmpty()) {
                binding.flagTextView.visibility = View.VISIBLE
                binding.flagTextView.setBackgroundColor(
                    Utility.getInstance().getFlagColor(card.flags)
                )
                binding.flagTextView.text = card.flags.uppercase(Locale.getDefault())
            } else {
                binding.flagTextView.visibility = View.GONE
            }
            // The listener is replaced on every bind so a recycled card opens its current asset,
            // passed with the Block's style_2.
            binding.root.setOnClickListener {
                OpenAssetUtils.openAsset(
                    binding.root.context, card, block.style_2
                )
            }
        }
    }

    /**
     * A null assets list counts as 0 rows, so the `!!` in getItemViewType is never reached then.
     */
    override fun getItemCount(): Int {
        return block.assets?.size ?: 0
    }
}
