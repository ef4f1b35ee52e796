/*
 * Reuses the titled card block heading, then lays out the block's assets in rvCards. Tablets get a
 * two-column GridAdLayoutManager built over the assets, and phones get a LinearLayoutManager,
 * which is vertical by default.
 */
package com.callavia.android.feed.viewholders

import androidx.recyclerview.widget.LinearLayoutManager
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.AudioSliderAdapter
import com.callavia.android.models.Block
import com.callavia.android.utilities.GridAdLayoutManager
import com.callavia.android.utilities.Utility

class AudioSliderViewHolder(override val binding: BlockCardsBinding) :
    CardsViewHolder(binding) {
    override fun bindViewHolder(block: Block) {
        super.bindViewHolder(block)

        if (Utility.isTablet(itemView.context)) {
            val manager = GridAdLayoutManager(
                itemView.context,
                2,
                block.assets
            )
            binding.rvCards.layoutManager = manager
        } else {
            binding.rvCards.layoutManager =
                LinearLayoutManager(
                    itemView.context,
                )
        }

        // A new AudioSliderAdapter on each bind keeps a recycled holder from showing the previous
        // block's assets.
        binding.rvCards.adapter = AudioSliderAdapter(block)
    }
}
