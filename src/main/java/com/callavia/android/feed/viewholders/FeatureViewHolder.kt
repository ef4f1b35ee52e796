/*
 * Binds a feature block. After the shared card binding, it lays the cards out in a two-column
 * GridAdLayoutManager on tablets or a vertical list on phones, then attaches a FeatureCardAdapter
 * built from the block.
 */
package com.callavia.android.feed.viewholders

import androidx.recyclerview.widget.LinearLayoutManager
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.FeatureCardAdapter
import com.callavia.android.models.Block
import com.callavia.android.utilities.GridAdLayoutManager
import com.callavia.android.utilities.Utility

class FeatureViewHolder(override val binding: BlockCardsBinding) : CardsViewHolder(binding) {

    override fun bindViewHolder(block: Block) {
        super.bindViewHolder(block)
        if (Utility.isTablet(itemView.context)) {
            // The grid also receives the block's assets.
            binding.rvCards.layoutManager =
                GridAdLayoutManager(itemView.context, 2, block.assets)
        } else {
            binding.rvCards.layoutManager = LinearLayoutManager(itemView.context)
        }
        // A new adapter per bind keeps a reused holder from showing the previous block.
        binding.rvCards.adapter = FeatureCardAdapter(block)
    }
}
