/*
 * Shows a block's assets as a horizontally paged alert strip whose title reads a label over the
 * current page and the total, such as "2/5". Binding colours the views, installs a fresh adapter
 * over block.assets, hooks page selection to refresh the title, and starts a coroutine that moves
 * forward one page every Constants.BREAKING_NEWS_SLIDE, wrapping to the first. Tapping a page
 * opens that asset through OpenAssetUtils with block.style_2.
 */
package com.callavia.android.feed.viewholders

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.callavia.android.R
import com.callavia.android.databinding.BlockAlertBinding
import com.callavia.android.databinding.ItemAlertBinding
import com.callavia.android.models.Block
import com.callavia.android.utilities.Constants
import com.callavia.android.utilities.OpenAssetUtils
import com.callavia.android.utilities.activity
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AlertViewHolder(
    val binding: BlockAlertBinding,
) : RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {
    /**
     * The rotation loop of the last bind, cancelled when the holder is bound again.
     */
    private var autoAdvance: Job? = null
    override fun bindViewHolder(block: Block) {
        binding.apply {
            root.setBackgroundColor(block.accentColor)
            tvTitle.setTextColor(block.accentTextColor)
            updateTitleText()
            viewPager.setBackgroundColor(block.backgroundColor)
            viewPager.adapter = ItemAlertAdapter(block)

            // The callback keeps the counter in step with every page change, whether from a swipe
            // or from the rotation loop.
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    updateTitleText()
                }
            })

            // The loop is tied to the activity's lifecycle scope and runs until the holder is bound
            // again or that scope is cancelled.
            autoAdvance?.cancel()
            autoAdvance = root.activity().lifecycleScope.launch(Dispatchers.Main) {
                // Rotates through the alerts; the page callback refreshes the title
                while (true) {
                    delay(Constants.BREAKING_NEWS_SLIDE)
                    val itemCount = viewPager.adapter?.itemCount ?: 0
                    if (itemCount > 0) {
                        // With 3 alerts on page 2, (2 + 1) % 3 gives 0, so the strip wraps to the
                        // first alert. The itemCount check avoids a modulo by zero when there are
                        // no assets.
                        viewPager.currentItem = (viewPager.currentItem + 1) % itemCount
                    }
                }
            }
        }
    }

    private fun updateTitleText() {
        // The label, a newline and eight spaces, then the 1-based page over the count. For
        // example, currentItem 0 of 4 alerts gives "1/4".
        binding.tvTitle.text = String.format(
            Locale.getDefault(),
            "%s\n        %d/%d",
            binding.root.context.getString(R.string.breaking_live),
            binding.viewPager.currentItem + 1,
            binding.viewPager.adapter?.itemCount,
        )
    }

    /**
     * Serves one page per asset of the block it was built with. A new instance per bind keeps
     * pages from mixing blocks.
     */
    private class ItemAlertAdapter(
        val block: Block,
    ) : RecyclerView.Adapter<ItemAlertHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemAlertHolder {
            return ItemAlertBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ).let { ItemAlertHolder(it) }
        }

        override fun getItemCount(): Int {
            return block.assets.size
        }

        override fun onBindViewHolder(holder: ItemAlertHolder, position: Int) {
            // The position runs from 0 to assets.size - 1, matching getItemCount.
            val card = block.assets[position]

            holder.binding.apply {
                tvMessage.text = card.title
                tvMessage.setTextColor(block.textColor)
                // The listener is replaced on each bind, so a recycled page opens the card it
                // currently shows.
                holder.itemView.setOnClickListener {
                    OpenAssetUtils.openAsset(holder.itemView.context, card, block.style_2)
                }
            }
        }


    }

    private class ItemAlertHolder(
        val binding: ItemAlertBinding
    ) : RecyclerView.ViewHolder(binding.root) {

    }

}
