/*
 * Binds a plain headline block. After the shared card binding, tablets get a three-column
 * GridAdLayoutManager fed the block's assets and phones get a vertical list. The cards then come
 * from a HeadlineCardAdapter built from the block.
 */
package com.callavia.android.feed.viewholders

import androidx.recyclerview.widget.LinearLayoutManager
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.HeadlineCardAdapter
import com.callavia.android.models.Block
import com.callavia.android.utilities.GridAdLayoutManager
import com.callavia.android.utilities.Utility

class HeadlineViewHolder(override val binding: BlockCardsBinding) : CardsViewHolder(binding) {

    override fun bindViewHolder(block: Block) {
        super.bindViewHolder(block)
        if (Utility.isTablet(itemView.context)) {
            // Three columns here, where the other card holders use two.
            binding.rvCards.layoutManager =
                GridAdLayoutManager(itemView.context, 3, block.assets)
        } else {
            binding.rvCards.layoutManager = LinearLayoutManager(itemView.context)
        }
        binding.rvCards.adapter = HeadlineCardAdapter(block)
    }


}
