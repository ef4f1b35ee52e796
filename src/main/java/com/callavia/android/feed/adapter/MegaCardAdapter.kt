/*
 * Turns each asset of a Block into one row of a RecyclerView, either a banner ad row or a full
 * card row, chosen by the asset's style. getItemViewType maps a style of "banner" to type 1,
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder fills it from the
 * asset at the same position, with colours from the Block and from Configuration. Bookmark state
 * lives in DbUtil: each bind reads it to pick the icon, and a tap toggles it and rebinds the row
 * so the icon follows.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.databinding.CardMegaBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.models.Block
import com.callavia.android.models.Card
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.DbUtil
import com.callavia.android.utilities.OpenAssetUtils
import com.callavia.android.utilities.Utility
import java.util.Locale

class MegaCardAdapter(val block: Block) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // create a holder
    class MegaCardViewHolder(val binding: CardMegaBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * A null style is treated as empty, so only an exact "banner" gives type 1, while "Banner" or
     * null give 0. The `!!` throws on a null assets list, but getItemCount then reports 0, so no
     * row asks for a type.
     */
    override fun getItemViewType(position: Int): Int {
        val asset = block.assets!![position]
        val style = if (asset.style != null) asset.style else ""
        return if (style == "banner") 1 else 0
    }

    /**
     * Any view type other than 1 falls through to the card holder, so this number must match the
     * one in getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) BannerViewHolder(
            ItemBannerAdBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
        else
            return MegaCardViewHolder(
            CardMegaBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val card = block.assets[position]
        // The branch goes by holder class; every banner row binds the same bannerAdUnit from the
        // Block, whatever the asset at that position holds.
        if (holder is BannerViewHolder) {
            val bannerAdUnit = block.bannerAdUnit
            holder.bindViewHolder(bannerAdUnit)
        } else if (holder is MegaCardViewHolder) {
            val binding = holder.binding
            binding.root.setBackgroundColor(block.backgroundColor)
            // The trim predicate strips spaces and control characters from both ends, and a null
            // title shows as empty text so a recycled view drops the old title.
            binding.tvTitle.text = card.title?.trim { it <= ' ' } ?: ""
            // A null source hides the label; otherwise Configuration decides the visibility, so a
            // non-null source can still be hidden.
            if (card.source == null) binding.tvSource.visibility =
                View.GONE else {
                binding.tvSource.visibility = Configuration.getSourceVisibility()
                binding.tvSource.text = card.source
            }
            binding.tvSummary.text = card.summary?.trim { it <= ' ' } ?: ""
            binding.tvSummary.setTextColor(block.textColor)
            binding.tvTimestamp.text = card.getTimeStamp(binding.root.context)
            binding.tvTimestamp.setTextColor(block.textColor)
            // Null or empty flags hide the badge; flags "live" would show "LIVE" in the default
            // locale, on a colour Utility picks for that value.
            if (card.flags != null && card.flags.isNotEmpty()) {
                binding.flagTextView.visibility = View.VISIBLE
                binding.flagTextView.setBackgroundColor(
                    Utility.getInstance().getFlagColor(card.flags)
                )
                binding.flagTextView.text = card.flags.uppercase(Locale.getDefault())
            } else {
                binding.flagTextView.visibility = View.GONE
            }
            Picasso.get().load(card.imageUrl).into(binding.ivResourceUrl)
            if (card.shouldShowElectionBadge()) binding.ivElection.visibility = View.VISIBLE
            else binding.ivElection.visibility = View.GONE
            binding.shareButton.setOnClickListener {
                Utility.getInstance().shareArticle(card, binding.root.context)
            }
            binding.shareButton.imageTintList = ColorStateList.valueOf(
                Configuration.getBlockSecondaryColor()
            )
            binding.saveButton.imageTintList = ColorStateList.valueOf(
                Configuration.getBlockSecondaryColor()
            )
            // The icon is set on every bind because recycled holders still carry the icon of the
            // row they showed before.
            binding.saveButton.setImageResource(
                if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill else R.drawable.bookmark
            )
            // The toggle writes to DbUtil, then rebinds the row at its position at click time,
            // which reruns isBookmarked above and swaps the icon.
            binding.saveButton.setOnClickListener {
                DbUtil.toggleBookmark(card)
                notifyItemChanged(holder.absoluteAdapterPosition)
            }
            // Listeners are replaced on every bind, so a recycled view opens the card it now
            // shows, passed with the Block's style_2.
            holder.itemView.setOnClickListener {
                OpenAssetUtils.openAsset(
                    binding.root.context, card, block.style_2
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return block.assets?.size ?: 0
    }
}
