/*
 * Binds a headline-with-preview block. It runs the shared card binding, then uses a two-column
 * GridAdLayoutManager, given the block's assets, on tablets and a vertical LinearLayoutManager
 * elsewhere. Finally it attaches a HeadlineWithPreviewCardAdapter built from the block.
 */
package com.callavia.android.feed.viewholders

import androidx.recyclerview.widget.LinearLayoutManager
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.HeadlineWithPreviewCardAdapter
import com.callavia.android.models.Block
import com.callavia.android.utilities.GridAdLayoutManager
import com.callavia.android.utilities.Utility

class HeadlinePreviewViewHolder(override val binding: BlockCardsBinding) :
    CardsViewHolder(binding) {

    override fun bindViewHolder(block: Block) {
        super.bindViewHolder(block)
        if (Utility.isTablet(itemView.context)) {
            binding.rvCards.layoutManager =
                GridAdLayoutManager(itemView.context, 2, block.assets)
        } else {
            binding.rvCards.layoutManager = LinearLayoutManager(itemView.context)
        }
        // The adapter is replaced on each bind.
        binding.rvCards.adapter = HeadlineWithPreviewCardAdapter(block)

    }


}
