/*
 * Binds a block shown with ExtendedDetailsCardAdapter. The shared card binding runs first, then a
 * layout is picked per device: a two-column GridAdLayoutManager on tablets, or a vertical list
 * otherwise.
 */
package com.callavia.android.feed.viewholders

import androidx.recyclerview.widget.LinearLayoutManager
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.ExtendedDetailsCardAdapter
import com.callavia.android.models.Block
import com.callavia.android.utilities.GridAdLayoutManager
import com.callavia.android.utilities.Utility

class ExtendedViewHolder(override val binding: BlockCardsBinding) :
    CardsViewHolder(binding) {

    override fun bindViewHolder(block: Block) {
        super.bindViewHolder(block)
        if (Utility.isTablet(itemView.context)) {
            // The block's assets go to the grid manager along with the column count.
            binding.rvCards.layoutManager =
                GridAdLayoutManager(itemView.context, 2, block.assets)
        } else {
            binding.rvCards.layoutManager = LinearLayoutManager(itemView.context)
        }
        // A fresh adapter is built from the whole block on every bind.
        binding.rvCards.adapter = ExtendedDetailsCardAdapter(block)
    }

}
