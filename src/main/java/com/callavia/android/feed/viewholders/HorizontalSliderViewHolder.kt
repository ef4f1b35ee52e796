/*
 * Binds a block as a horizontal slider. It runs the shared card binding, sets a left-to-right
 * LinearLayoutManager, attaches a HorizontalSliderCardAdapter for the block, then scrolls to the
 * first card.
 */
package com.callavia.android.feed.viewholders

import androidx.recyclerview.widget.LinearLayoutManager
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.HorizontalSliderCardAdapter
import com.callavia.android.models.Block

class HorizontalSliderViewHolder(override val binding: BlockCardsBinding) : CardsViewHolder(binding) {

    override fun bindViewHolder(block: Block) {
        super.bindViewHolder(block)
        // The false argument means the layout is not reversed.
        binding.rvCards.layoutManager = LinearLayoutManager(
            itemView.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        binding.rvCards.adapter = HorizontalSliderCardAdapter(block)
        // Scrolls the row back to its first card after each bind.
        binding.rvCards.smoothScrollToPosition(0)
    }

}
