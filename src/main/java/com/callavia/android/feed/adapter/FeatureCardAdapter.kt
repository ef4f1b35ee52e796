/*
 * Turns the assets of one Block into RecyclerView rows and picks one of three card layouts for
 * each asset. getItemViewType gives each asset a type code, onCreateViewHolder inflates the
 * binding for that code, and onBindViewHolder fills it from the asset while taking colours and
 * shapes from the block. Banner rows get only the block's banner ad unit. Save taps change the
 * bookmark through DbUtil and then rebind the same row, which reads the bookmark state again to
 * pick the icon.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.databinding.CardFeatureBinding
import com.callavia.android.databinding.CardHeadlineWithPreviewBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.models.Block
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.DbUtil
import com.callavia.android.utilities.OpenAssetUtils
import com.callavia.android.utilities.Utility
import java.util.Locale

class FeatureCardAdapter(
        val block: Block
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The banner test runs first, so an asset with style "banner" gets 2 even if its
     * thumb_orientation is "horizontal". Otherwise "horizontal" gives 1 and any other value, null
     * included, gives 0; for example style "article" with orientation "vertical" gives 0.
     */
    override fun getItemViewType(position: Int): Int {
        val card = block.assets[position]
        return if (card.style == "banner") 2
        else if (card.thumb_orientation == "horizontal") 1 else 0
    }

    /**
     * These codes must match getItemViewType, and any code other than 1 or 2 falls back to the
     * vertical layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> HorizontalViewHolder(CardFeatureBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            2 -> BannerViewHolder(ItemBannerAdBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            else -> VerticalViewHolder(CardHeadlineWithPreviewBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    /**
     * The branch is chosen by the holder's class, so the holder that onCreateViewHolder made for
     * this row's type code sets the layout. Listeners are set again on every bind because holders
     * are recycled, and each closure keeps the card for this position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val card = block.assets[position]
        if (holder is HorizontalViewHolder) {
            val binding = holder.binding

            binding.root.backgroundTintList = ColorStateList.valueOf(block.backgroundColor)
            binding.ivThumb.shapeAppearanceModel = block.getThumbShapeAppearanceModel(binding.root.context)
            binding.cvPlay.shapeAppearanceModel = block.getPlayShapeAppearanceModel(binding.root.context)
            binding.ivPlay.setBackgroundColor(block.accentColor)
            binding.tvTitle.text = card.title?:""
            binding.tvTitle.setTextColor(block.textColor)

            // The flag label is hidden when flags is null or empty. Otherwise it shows the flag
            // text in upper case for the default locale, on a colour that Utility picks from that
            // text.
            if (card.flags.isNullOrEmpty()) {
                binding.tvFlag.visibility = View.GONE
            } else {
                binding.tvFlag.visibility = View.VISIBLE
                binding.tvFlag.setBackgroundColor(Utility.getInstance().getFlagColor(card.flags))
                binding.tvFlag.text = card.flags?.uppercase(Locale.getDefault())
            }
            // With no source, both the source and section views are hidden. With a source, both
            // show the same string, but only the section view is always visible, while
            // Configuration decides whether the source view shows.
            if (card.source.isNullOrEmpty()) {
                binding.tvSource.visibility = View.GONE
                binding.tvSection.visibility = View.GONE
            } else {
                binding.tvSource.visibility = Configuration.getSourceVisibility()
                binding.tvSource.text = card.source
                binding.tvSection.visibility = View.VISIBLE
                binding.tvSection.text = card.source
                binding.tvSection.setTextColor(block.accentColor)
                binding.tvSection.setTextColor(block.textColor)
            }
            binding.tvDate.text = card.getTimeStamp(binding.root.context)
            binding.tvDate.setTextColor(block.textColor)
            // The play overlay shows only when asset_icon is exactly "video".
            binding.cvPlay.visibility = if (card.asset_icon == "video") View.VISIBLE else View.GONE
            Picasso.get().load(card.imageUrl).into(binding.ivThumb)
            binding.bShare.imageTintList = ColorStateList.valueOf(Configuration.getBlockSecondaryColor())
            binding.bShare.setOnClickListener { Utility.getInstance().shareArticle(card, binding.root.context) }
            binding.bSave.imageTintList = ColorStateList.valueOf(Configuration.getBlockSecondaryColor())
            // The icon shows the bookmark state stored under the card's uuid when the row is
            // bound.
            binding.bSave.setImageResource(if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill else R.drawable.bookmark)
            binding.bSave.setOnClickListener {
                DbUtil.toggleBookmark(card)
                // The position is read when the click happens, not when the row was bound, so it
                // points at where the row is now. notifyItemChanged runs onBindViewHolder again,
                // which calls isBookmarked again and swaps the icon.
                notifyItemChanged(holder.absoluteAdapterPosition)
            }
            // A tap anywhere on the row opens the asset and passes the block's style_2.
            holder.itemView.setOnClickListener { OpenAssetUtils.openAsset(binding.root.context, card, block.style_2) }
        } else if (holder is BannerViewHolder) {
            // Only the block-level ad unit is used here, and none of the asset's own fields.
            holder.bindViewHolder(block.bannerAdUnit)
        } else if (holder is VerticalViewHolder) {
            val binding = holder.binding

            binding.root.backgroundTintList = ColorStateList.valueOf(block.backgroundColor)
            // The vertical card passes true as the extra argument when it builds its thumbnail
            // shape, while the horizontal card uses the one-argument call.
            binding.imageView.shapeAppearanceModel = block.getThumbShapeAppearanceModel(binding.root.context, true)
            binding.titleTextView.text = card.title?:""
            binding.titleTextView.setTextColor(block.textColor)

            if (card.flags.isNullOrEmpty()) {
                binding.flagTextView.visibility = View.GONE
            } else {
                binding.flagTextView.visibility = View.VISIBLE
                binding.flagTextView.setBackgroundColor(Utility.getInstance().getFlagColor(card.flags))
                binding.flagTextView.text = card.flags?.uppercase(Locale.getDefault())
            }
            if (card.source.isNullOrEmpty()) {
                binding.sourceTextView.visibility = View.GONE
            } else {
                binding.sourceTextView.visibility = Configuration.getSourceVisibility()
                binding.sourceTextView.text = card.source
                binding.sourceTextView.setTextColor(block.textColor)
            }
            binding.dateTextView.text = card.getTimeStamp(binding.root.context)
            binding.dateTextView.setTextColor(block.textColor)
            binding.playIconImageView.setBackgroundColor(block.accentColor)
            binding.playIconImageView.visibility = if (card.asset_icon == "video") View.VISIBLE else View.GONE
            Picasso.get().load(card.imageUrl).into(binding.imageView)
            binding.shareButton.setOnClickListener { Utility.getInstance().shareArticle(card, binding.root.context) }
            binding.shareButton.imageTintList = ColorStateList.valueOf(Configuration.getBlockSecondaryColor())
            binding.saveButton.imageTintList = ColorStateList.valueOf(Configuration.getBlockSecondaryColor())
            binding.saveButton.setImageResource(if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill else R.drawable.bookmark)
            binding.saveButton.setOnClickListener {
                DbUtil.toggleBookmark(card)
                notifyItemChanged(holder.absoluteAdapterPosition)
            }
            holder.itemView.setOnClickListener { OpenAssetUtils.openAsset(binding.root.context, card, block.style_2) }
        }
    }

    /**
     * Gives 0 when the block has no asset list.
     */
    override fun getItemCount(): Int {
        return block.assets?.size?:0
    }

    /**
     * Keeps the inflated binding so that onBindViewHolder can reach the card's views directly.
     */
    inner class VerticalViewHolder(val binding: CardHeadlineWithPreviewBinding): RecyclerView.ViewHolder(binding.root)

    class HorizontalViewHolder(val binding: CardFeatureBinding): RecyclerView.ViewHolder(binding.root)

}
