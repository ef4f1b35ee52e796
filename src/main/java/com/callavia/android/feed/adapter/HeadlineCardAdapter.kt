/*
 * Turns a Block's assets into RecyclerView rows, each either a text headline card or a banner ad
 * row. onBindViewHolder works out the type code again from the position and casts the holder to
 * the matching class. Those casts hold only while getItemViewType and onCreateViewHolder agree on
 * the codes. Headline rows take their colours from the block, and save taps toggle the bookmark,
 * then rebind the row so the icon follows the stored state.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.R
import com.callavia.android.databinding.CardHeadlineBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.models.Block
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.DbUtil
import com.callavia.android.utilities.OpenAssetUtils
import com.callavia.android.utilities.Utility
import java.util.Locale

class HeadlineCardAdapter(
        private val block: Block
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Returns 1 when the asset's style is "banner" and 0 for any other style, null included.
     */
    override fun getItemViewType(position: Int): Int {
        return if (block.assets[position].style == "banner") 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            BannerViewHolder(ItemBannerAdBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else {
            HeadlineViewHolder(CardHeadlineBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The code is worked out again instead of testing the holder's class. This works because
        // RecyclerView passes a holder created for this same code, and the cast would throw if the
        // two methods ever disagreed.
        val viewType = getItemViewType(position)
        if (viewType == 1) {
            val holder = viewHolder as BannerViewHolder
            holder.bindViewHolder(block.bannerAdUnit)
        } else {
            val card = block.assets[position]
            val binding = (viewHolder as HeadlineViewHolder).binding
            // apply lets the binding's views be named directly in the block below.
            binding.apply {
                titleTextView.text = card.title ?: ""
                titleTextView.setTextColor(block.textColor)
                root.backgroundTintList = ColorStateList.valueOf(block.backgroundColor)

                // With no flags the label is hidden. Otherwise it shows the flags in upper case on
                // a colour that Utility picks from them.
                if (card.flags.isNullOrEmpty()) {
                    flagTextView.visibility = View.GONE
                } else {
                    flagTextView.visibility = View.VISIBLE
                    flagTextView.setBackgroundColor(Utility.getInstance().getFlagColor(card.flags))
                    flagTextView.text = card.flags?.uppercase(Locale.getDefault())
                }

                // Configuration decides whether a present source is shown, and a missing or empty
                // source always hides the view.
                if (card.source.isNullOrEmpty()) {
                    sourceTextView.visibility = View.GONE
                } else {
                    sourceTextView.visibility = Configuration.getSourceVisibility()
                    sourceTextView.text = card.source
                    sourceTextView.setTextColor(block.textColor)
                }
                dateTextView.text = card.getTimeStamp(root.context)
                dateTextView.setTextColor(block.textColor)

                shareButton.setOnClickListener { Utility.getInstance().shareArticle(card, root.context) }
                shareButton.imageTintList = ColorStateList.valueOf(Configuration.getBlockSecondaryColor())

                saveButton.imageTintList = ColorStateList.valueOf(Configuration.getBlockSecondaryColor())
                saveButton.setImageResource(if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill else R.drawable.bookmark)
                // The position is read at click time, and notifyItemChanged rebinds the row so the
                // icon reads the new bookmark state.
                saveButton.setOnClickListener {
                    DbUtil.toggleBookmark(card)
                    notifyItemChanged(viewHolder.absoluteAdapterPosition)
                }

                // A tap on the card opens the asset and passes the block's style_2.
                root.setOnClickListener { OpenAssetUtils.openAsset(root.context, card, block.style_2) }
            }

        }
    }

    /**
     * Gives 0 when the block has no asset list.
     */
    override fun getItemCount(): Int {
        return block.assets?.size?:0
    }

    inner class HeadlineViewHolder(val binding: CardHeadlineBinding): RecyclerView.ViewHolder(binding.root)

}
