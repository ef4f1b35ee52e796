/*
 * Binds a pinned-content block in the main feed, which has an optional title header, a horizontal
 * list of the block's items and a banner ad slot. On every bind the nested RecyclerView gets a new
 * PinnedContentAdapter built from the whole block. The ad slot is shown only when the app-wide
 * banner display setting is "assets" or "blocks". Any other value hides it.
 */
package com.callavia.android.feed.viewholders

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.callavia.android.databinding.BlockPinnedContentBinding
import com.callavia.android.feed.adapter.PinnedContentAdapter
import com.callavia.android.global.AppConfiguration
import com.callavia.android.models.Block

class PinnedContentViewHolder(private val binding: BlockPinnedContentBinding) : RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {
    override fun bindViewHolder(block: Block) {
        if (!block.title.isNullOrEmpty()) {
            binding.tvTitle.visibility = View.VISIBLE
            binding.tvTitle.text = block.title
            binding.tvTitle.setTextColor(block.textColor)
            binding.tvTitle.setBackgroundColor(block.backgroundColor)
        } else {
            // The header is set to GONE rather than only cleared because holders are recycled, so
            // a previous block's title could otherwise stay visible.
            binding.tvTitle.visibility = View.GONE
        }
        binding.rvPinned.layoutManager = LinearLayoutManager(itemView.context,
            LinearLayoutManager.HORIZONTAL,
            false)
        binding.rvPinned.adapter = PinnedContentAdapter(block)

        if (AppConfiguration.bannerAdIntervalDisplay != "assets" &&
                AppConfiguration.bannerAdIntervalDisplay != "blocks") {
            binding.adView.visibility = View.GONE
        } else {
            binding.adView.visibility = View.VISIBLE
            val adView = AdView(itemView.context)
            adView.setAdSize(AdSize.BANNER)
            adView.adUnitId = AppConfiguration.bannerAdUnit
            adView.loadAd(AdRequest.Builder().build())
            // Old children are removed first, so a recycled holder ends up with exactly one banner
            // in the container.
            binding.adView.removeAllViews()
            binding.adView.addView(adView)
        }
    }

}
