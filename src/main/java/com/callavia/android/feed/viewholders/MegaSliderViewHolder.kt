/*
 * Shows a feed block's assets as a looping, auto-advancing horizontal pager of cards.
 * bindViewHolder stores the block, drops the previous bind's page callback and timer loop, and
 * sets the header. Only when assets exist does it install MegaSliderAdapter, which pads the list
 * with a copy of the last card in front and the first card behind. A page callback jumps silently
 * off those copies, the arrows step one page, and a coroutine on the activity's lifecycle scope
 * advances the pager every timer interval.
 */
package com.callavia.android.feed.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.databinding.BlockMegaSliderBinding
import com.callavia.android.databinding.CardMegaSliderBinding
import com.callavia.android.models.Block
import com.callavia.android.models.Card
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.DbUtil
import com.callavia.android.utilities.OpenAssetUtils
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

class MegaSliderViewHolder(private val binding: BlockMegaSliderBinding) : RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {
    /**
     * Set on every bind; the inner adapter and the click handlers read this field when they run,
     * so they see the block of the latest bind.
     */
    private lateinit var block: Block
    /**
     * Milliseconds between automatic page changes (15 seconds), also used as the wait before the
     * first one.
     */
    private val timer: Long = 15000
    /**
     * The page callback and auto-advance loop of the last bind, dropped when the holder is bound
     * again so that only the current block's run.
     */
    private var pageCallback: ViewPager2.OnPageChangeCallback? = null
    private var autoAdvance: Job? = null

    private class MegaSliderCardHolder(val binding: CardMegaSliderBinding) : RecyclerView.ViewHolder(binding.root)

    // Positions 0 and size + 1 repeat the last and first card so the slider can loop.
    private inner class MegaSliderAdapter : RecyclerView.Adapter<MegaSliderCardHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MegaSliderCardHolder {
            val cardBinding = CardMegaSliderBinding.inflate(LayoutInflater.from(itemView.context), parent, false)
            return MegaSliderCardHolder(cardBinding)
        }

        /**
         * Maps pager position to card: with three assets the five positions show cards 3, 1, 2, 3,
         * 1, so only positions 1 through size are the real slots.
         */
        override fun onBindViewHolder(holder: MegaSliderCardHolder, position: Int) {
            val card: Card = when (position) {
                0 -> {
                    // Index size - 1 exists because the adapter is only installed when assets is
                    // non-empty.
                    block.assets[block.assets.size - 1]
                }
                block.assets.size + 1 -> {
                    block.assets[0]
                }
                else -> {
                    block.assets[position - 1]
                }
            }

            Picasso.get()
                .load(card.imageUrl)
                .into(holder.binding.ivThumb)

            holder.binding.tvTitle.text = card.title

            if (card.source == null) {
                holder.binding.tvSource.visibility = View.GONE
            } else {
                holder.binding.tvSource.visibility = Configuration.getSourceVisibility()
                holder.binding.tvSource.text = card.source
            }
            holder.binding.tvTimestamp.text = card.getTimeStamp(holder.itemView.context)

            // A null or empty flag hides the label; otherwise it is shown upper-cased in the
            // default locale on a color chosen from the flag text.
            if (card.flags != null) {
                if (card.flags.isNotEmpty()) {
                    holder.binding.tvFlag.visibility = View.VISIBLE
                    holder.binding.tvFlag.setBackgroundColor(Utility.getInstance().getFlagColor(card.flags!!))
                    @Suppress("DEPRECATION")
                    holder.binding.tvFlag.text = card.flags.toUpperCase(Locale.getDefault())
                } else {
                    holder.binding.tvFlag.visibility = View.GONE
                }
            } else {
                holder.binding.tvFlag.visibility = View.GONE
            }

            holder.binding.ivElection.visibility = if (card.shouldShowElectionBadge()) View.VISIBLE else View.GONE

            holder.binding.ivShare.setOnClickListener { Utility.getInstance().shareArticle(card, itemView.context) }

            // The icon is re-read from DbUtil after each toggle instead of flipped locally, so it
            // matches the stored bookmark state.
            holder.binding.ivSave.setImageResource(
                if (DbUtil.isBookmarked(card.uuid))
                    R.drawable.bookmark_fill
                else
                    R.drawable.bookmark
            )
            holder.binding.ivSave.setOnClickListener {
                DbUtil.toggleBookmark(card)
                holder.binding.ivSave.setImageResource(
                    if (DbUtil.isBookmarked(card.uuid))
                        R.drawable.bookmark_fill
                    else
                        R.drawable.bookmark
                )
            }
            holder.itemView.setOnClickListener {
                OpenAssetUtils.openAsset(itemView.context, card, block.style_2)
            }
        }

        override fun getItemCount(): Int {
            return block.assets.size + 2
        }
    }

    override fun bindViewHolder(block: Block) {
        // Must be set before the adapter is built, since the adapter reads this field for its item
        // count and cards.
        this.block = block
        pageCallback?.let { binding.vpCards.unregisterOnPageChangeCallback(it) }
        autoAdvance?.cancel()

        if (!block.title.isNullOrEmpty()) {
            binding.tvTitle.visibility = View.VISIBLE
            binding.tvTitle.text = block.title
            binding.tvTitle.setTextColor(Configuration.getBlockTitleColor())
        } else {
            binding.tvTitle.visibility = View.GONE
        }

        binding.vAccent.visibility = block.accentBarVisibility
        binding.vAccent.setBackgroundColor(block.accentColor)

        if (!block.assets.isNullOrEmpty()) {

            binding.vpCards.adapter = MegaSliderAdapter()
            binding.vpCards.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

                override fun onPageSelected(position: Int) {
                    when (position) {
                        // After a 500 ms pause, landing on a copy jumps without animation to the
                        // real card it repeats: with three assets, position 0 goes to 3 and
                        // position 4 goes to 1.
                        0 -> binding.vpCards.postDelayed({ binding.vpCards.setCurrentItem(block.assets.size, false) }, 500)
                        block.assets.size + 1 -> binding.vpCards.postDelayed({ binding.vpCards.setCurrentItem(1, false) }, 500)
                    }
                }
            }.also { pageCallback = it })
            // Starts on position 1, the first real card, skipping the leading copy.
            binding.vpCards.setCurrentItem(1)

            binding.ivRight.setOnClickListener {
                // Arrows stop at the padded ends; reaching either copy triggers the jump in
                // onPageSelected.
                if (binding.vpCards.currentItem < block.assets.size + 1) binding.vpCards.currentItem += 1
            }

            binding.ivLeft.setOnClickListener {
                if (binding.vpCards.currentItem > 0) binding.vpCards.currentItem -= 1
            }

            autoAdvance = binding.root.activity.lifecycleScope.launch(Dispatchers.Main) {
                // Runs on the main thread because it moves the pager. It stops when the holder is
                // bound again or the activity's lifecycle scope is cancelled.
                delay(timer)

                while (true) {
                    when (binding.vpCards.currentItem) {
                        // On the last real card the loop scrolls back to position 1 with animation
                        // instead of moving onto the trailing copy; with three assets, from 3 it
                        // goes to 1.
                        block.assets?.size ?: 0 -> {
                            binding.vpCards.setCurrentItem(1)
                        }
                        else -> {
                            // Below the last real card it steps forward by one, so from position 0
                            // it moves to 1.
                            if (binding.vpCards.currentItem < (block.assets?.size ?: 0)) {
                                binding.vpCards.currentItem += 1
                            }
                        }
                    }
                    delay(timer)
                }
            }
        }
    }
}
