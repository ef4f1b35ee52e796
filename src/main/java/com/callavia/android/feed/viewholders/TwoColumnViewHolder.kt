/*
 * Binds a card block as two-column cards through TwoColumnCardAdapter, after the shared
 * CardsViewHolder binding has run. When Utility.isTablet is true, the cards scroll in one
 * horizontal row. Otherwise a GridAdLayoutManager with two columns, which is also given the
 * block's assets, arranges them.
 */
package com.callavia.android.feed.viewholders

import androidx.recyclerview.widget.LinearLayoutManager
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.TwoColumnCardAdapter
import com.callavia.android.models.Block
import com.callavia.android.utilities.GridAdLayoutManager
import com.callavia.android.utilities.Utility

class TwoColumnViewHolder(override val binding: BlockCardsBinding):CardsViewHolder(binding) {
    override fun bindViewHolder(block: Block) {
        super.bindViewHolder(block)
        if(Utility.isTablet(itemView.context)){
            binding.rvCards.layoutManager=LinearLayoutManager(itemView.context,LinearLayoutManager.HORIZONTAL,false)
        }else{
            binding.rvCards.layoutManager = GridAdLayoutManager(itemView.context, 2, block.assets)
        }
        binding.rvCards.adapter=TwoColumnCardAdapter(block)
    }
}
