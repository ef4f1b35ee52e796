/*
 * Lays out the assets of one Block as a list that mixes banner ad rows with extended article
 * cards. Each card shows an image, a title, an optional source and flag, and a nested list of
 * related content, with share, bookmark and open actions. getItemViewType picks the row type from
 * the asset, onCreateViewHolder inflates the matching binding, and onBindViewHolder casts the
 * holder back by that same type, so all three must agree on the type codes. Bookmark state is read
 * from and written to DbUtil.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.databinding.CardExtendedDetailsBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.models.Block
import com.callavia.android.models.Card
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.DbUtil
import com.callavia.android.utilities.OpenAssetUtils
import com.callavia.android.utilities.Utility
import java.util.Locale

class ExtendedDetailsCardAdapter(val block: Block) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == 1) {
            val binding = ItemBannerAdBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            viewHolder = BannerViewHolder(binding)
        } else {
            val binding = CardExtendedDetailsBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            viewHolder = ExtendedAssetViewHolder(binding)
        }

        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val card = block.assets[position]

        // The type is recomputed from the same asset that chose the holder in onCreateViewHolder,
        // so each branch casts to the holder created for that type.
        when (getItemViewType(position)) {
            1 -> {
                val holder = viewHolder as BannerViewHolder
                // A banner row shows the block's ad unit. The asset at this position only decides
                // the row type.
                holder.bindViewHolder(block.bannerAdUnit)
            }

            else -> {
                val holder = viewHolder as ExtendedAssetViewHolder
                val binding = holder.binding
                binding.root.setBackgroundColor(block.backgroundColor)
                binding.tvTitle.text = card.title.orEmpty()
                binding.tvTitle.setTextColor(block.textColor)
                binding.tvRelatedCoverage.setTextColor(block.textColor)
                binding.tvRelatedCoverage.setBackgroundColor(block.accentColor)
                binding.bShare.imageTintList =
                    ColorStateList.valueOf(Configuration.getBlockSecondaryColor())
                binding.bSave.imageTintList =
                    ColorStateList.valueOf(Configuration.getBlockSecondaryColor())

                // A missing source always hides the label, while a present one still follows the
                // visibility set in Configuration.
                if (card.source == null) {
                    binding.tvSource.visibility = View.GONE
                } else {
                    binding.tvSource.visibility = Configuration.getSourceVisibility()
                    binding.tvSource.text = card.source
                    binding.tvSource.setTextColor(block.textColor)
                }

                Picasso.get()
                    .load(card.getImageUrl())
                    .placeholder(R.drawable.default_image)
                    .into(binding.ivImage)
                // The related-coverage label appears only when there is related content, and the
                // play icon only when asset_icon is "video" in any letter case.
                binding.tvRelatedCoverage.visibility =
                    if (card.related_content.isNullOrEmpty()) View.GONE else View.VISIBLE
                binding.ivPlay.visibility =
                    if (card.asset_icon.equals("video", ignoreCase = true)) View.VISIBLE else View.GONE

                val flag = card.flags
                if (flag.isNullOrEmpty()) {
                    binding.tvFlag.visibility = View.GONE
                } else {
                    binding.tvFlag.visibility = View.VISIBLE
                    // Flag text is upper-cased in the device locale, so breaking becomes BREAKING,
                    // on a background color chosen from the flag value.
                    binding.tvFlag.setBackgroundColor(Utility.getInstance().getFlagColor(card.flags))
                    binding.tvFlag.text = flag.uppercase(Locale.getDefault())
                }

                // Each bind gives the nested list a new layout manager and adapter for this card's
                // related content, so a recycled row never shows another card's items.
                binding.rvRelatedContent.layoutManager = LinearLayoutManager(binding.root.context)
                binding.rvRelatedContent.adapter = RelatedContentAdapter(
                    card.related_content,
                    block
                )

                //share card
                binding.bShare.setOnClickListener {
                    Utility.getInstance().shareArticle(card, binding.root.context)
                }
                //set save icon
                binding.bSave.setImageResource(if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill else R.drawable.bookmark)
                //save card
                binding.bSave.setOnClickListener {
                    DbUtil.toggleBookmark(card)
                    notifyItemChanged(holder.absoluteAdapterPosition)
                }

                //open asset screen
                holder.itemView.setOnClickListener {
                    OpenAssetUtils.openAsset(binding.root.context, card, block.style_2)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // A null asset list counts as zero rows.
        return block.assets?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        val card = block.assets[position]
        // Only an exact, case-sensitive "banner" yields the ad row type 1. Every other value,
        // including null, yields the card type 0.
        return if (card.asset_type == "banner") 1 else 0
    }

    class ExtendedAssetViewHolder(val binding: CardExtendedDetailsBinding) :
        RecyclerView.ViewHolder(binding.root)
}
