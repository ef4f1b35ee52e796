/*
 * Presents a block's assets as an endlessly looping ViewPager2 carousel. The adapter pads the list
 * with a copy of the last asset before the first and a copy of the first after the last. When
 * either padding page is selected, the page callback jumps without animation to the real page it
 * mirrors, so swipes appear to wrap. Each bind drops the previous callback and loop, sets the
 * title and accent bar, and starts at page 1. A lifecycle-scoped coroutine then moves forward one
 * page every Constants.BREAKING_NEWS_SLIDE.
 */
package com.callavia.android.feed.viewholders

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.callavia.android.databinding.BlockBreakingNewsBinding
import com.callavia.android.databinding.RowBreakingNewsBinding
import com.callavia.android.models.Block
import com.callavia.android.models.Card
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.Constants
import com.callavia.android.utilities.OpenAssetUtils
import com.callavia.android.utilities.activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BreakingNewsViewHolder(
    private val binding: BlockBreakingNewsBinding,
) : RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {

    /**
     * Set at the start of each bind and read by the inner adapter, so the adapter always serves
     * the most recently bound block.
     */
    private lateinit var block : Block
    /**
     * The page callback and auto-advance loop of the last bind, dropped when the holder is bound
     * again so that only the current block's run.
     */
    private var pageCallback: ViewPager2.OnPageChangeCallback? = null
    private var autoAdvance: Job? = null
    override fun bindViewHolder(block: Block) {

        this.block = block
        // Clearing these first stops an earlier block's callback from jumping pages with its old
        // size, and stops two loops from advancing the same pager.
        pageCallback?.let { binding.vpCards.unregisterOnPageChangeCallback(it) }
        autoAdvance?.cancel()

        // The header title shows only when the accent bar is visible. Otherwise the block title is
        // placed inline in each page by onBindViewHolder.
        if (!block.title.isNullOrEmpty() && block.accentBarVisibility == View.VISIBLE) {
            binding.tvTitle.apply {
                visibility = View.VISIBLE
                text = block.title
                setTextColor(Configuration.getBlockTitleColor())
            }
        }else  {
            binding.tvTitle.visibility = View.GONE
        }

        binding.vAccent.visibility = block.accentBarVisibility
        binding.vAccent.setBackgroundColor(block.accentColor)

        // When assets is null or empty, no adapter, callback or loop is set up for this block.
        if (!block.assets.isNullOrEmpty()) {
            binding.vpCards.adapter =
                BreakingItemAdapter()

            binding.vpCards.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Checking if position is at the dummy first or last item
                    when (position) {
                        0 ->
                            // First dummy item - view pager will return to the last real item
                            binding.vpCards.postDelayed(
                                { binding.vpCards.setCurrentItem(block.assets.size, false) },
                                500
                            )
                        (block.assets.size + 1) ->
                            // Last dummy item - view pager will return to the first real item

                            binding.vpCards.postDelayed(
                                { binding.vpCards.setCurrentItem(1, false) },
                                500
                            )
                    }
                }
            }.also { pageCallback = it })

            // Page 1 is the first real asset, and page 0 is the padding copy of the last.
            binding.vpCards.setCurrentItem(1)

            autoAdvance = binding.root.activity().lifecycleScope.launch(Dispatchers.Main) {
                // The first wait comes before the loop so the first real page stays visible for a
                // full interval.
                delay(Constants.BREAKING_NEWS_SLIDE)
                while (true) {
                    var currentPageIndex = binding.vpCards.currentItem

                    // With 3 assets the pages are 0 to 4. From page 1 or 2 the loop steps forward,
                    // and from page 3 it scrolls back to 1. From page 4, which exceeds the size,
                    // it does nothing and leaves the page callback's jump to handle it.
                    if (currentPageIndex == (block.assets?.size ?: 0)) {
                        binding.vpCards.setCurrentItem(1)
                    } else if (currentPageIndex < (block.assets?.size ?: 0)) {
                        currentPageIndex++
                        binding.vpCards.setCurrentItem(currentPageIndex)
                    }

                    delay(Constants.BREAKING_NEWS_SLIDE)
                }
            }
        }
    }

    private inner class BreakingItemAdapter :
        RecyclerView.Adapter<BreakingItemHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BreakingItemHolder {
            // The outer holder's itemView context is used for inflation, which is possible because
            // this is an inner class.
            return RowBreakingNewsBinding.inflate(
                LayoutInflater.from(itemView.context),
                parent,
                false
            ).let { BreakingItemHolder(it) }
        }

        override fun onBindViewHolder(holder: BreakingItemHolder, position: Int) {
            var card : Card

            // With 3 assets, position 0 shows assets[2], position 4 shows assets[0], and positions
            // 1 to 3 show assets[0] to assets[2].
            when (position) {
                0 -> {
                    card = block.assets[block.assets.size - 1]
                }

                block.assets.size + 1 -> {
                    card = block.assets[0]
                }

                else -> {
                    card = block.assets[position - 1]
                }
            }


            // A visible accent bar means the block title is already in the header. Otherwise the
            // page shows the block title in bold, then two spaces and the card title, rendered as
            // HTML.
            if (block.accentBarVisibility == View.VISIBLE) {
                holder.binding.tvTitle.text = card.title
            } else {
                val titleText = "<b>" + (block.title ?: "") + "</b>  " + card.title
                holder.binding.tvTitle.text =
                    Html.fromHtml(
                        titleText,
                        Html.FROM_HTML_MODE_COMPACT
                    )
            }
            holder.binding.tvTitle.setTextColor(block.blockTextColor)
            holder.itemView.setBackgroundColor(block.backgroundColor)

            holder.itemView.setOnClickListener {
                OpenAssetUtils.openAsset(itemView.context, card, block.style_2)
            }
        }

        override fun getItemCount(): Int {
            // The two extra pages are the padding copies at each end.
            return block.assets.size + 2
        }
    }

    private class BreakingItemHolder(val binding: RowBreakingNewsBinding) :
        RecyclerView.ViewHolder(binding.root) {

    }



}
