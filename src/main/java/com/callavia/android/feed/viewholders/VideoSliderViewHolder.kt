/*
 * Binds a card block as a horizontal video slider on every device: the base CardsViewHolder
 * binding runs first, and then the cards list gets a horizontal LinearLayoutManager and a
 * VideoSliderCardAdapter over the block.
 */
package com.callavia.android.feed.viewholders

import androidx.recyclerview.widget.LinearLayoutManager
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.VideoSliderCardAdapter
import com.callavia.android.models.Block

class VideoSliderViewHolder(override val binding: BlockCardsBinding) : CardsViewHolder(binding) {
    override fun bindViewHolder(block: Block) {
        super.bindViewHolder(block)
        binding.rvCards.layoutManager=LinearLayoutManager(itemView.context,LinearLayoutManager.HORIZONTAL,false)
        binding.rvCards.adapter=VideoSliderCardAdapter(block)
    }
}
