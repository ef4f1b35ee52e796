/*
 * Binds a block as a vertical card list: the shared CardsViewHolder setup runs first, then rvCards
 * gets a vertical LinearLayoutManager and a MegaCardAdapter built from the block.
 */
package com.callavia.android.feed.viewholders

import androidx.recyclerview.widget.LinearLayoutManager
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.MegaCardAdapter
import com.callavia.android.models.Block

class MegaViewHolder(override val binding: BlockCardsBinding) : CardsViewHolder(binding) {

    override fun bindViewHolder(block: Block) {
        super.bindViewHolder(block)

        binding.rvCards.layoutManager = LinearLayoutManager(itemView.context)
        binding.rvCards.adapter = MegaCardAdapter(block)
    }
}
