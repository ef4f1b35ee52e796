/*
 * Binds the continue-watching row. When Configuration holds markers, it runs the shared card
 * binding and shows those markers in a horizontal slider; otherwise it skips that binding and only
 * hides the title.
 */
package com.callavia.android.feed.viewholders

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.ContinueWatchingSliderCardAdapter
import com.callavia.android.models.Block
import com.callavia.android.utilities.Configuration

class ContinueWatchingViewHolder(override val binding: BlockCardsBinding) :
    CardsViewHolder(binding) {

    override fun bindViewHolder(block: Block) {
        // The slider's items come from Configuration's markers, not from the block, which only
        // feeds the base binding.
        if (Configuration.getContinueWatchingMarkers().isNotEmpty()) {
            super.bindViewHolder(block)
            binding.rvCards.layoutManager = LinearLayoutManager(
                itemView.context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            binding.rvCards.adapter =
                ContinueWatchingSliderCardAdapter(Configuration.getContinueWatchingMarkers())
        } else {
            // An empty marker list leaves the base binding unrun.
            binding.tvTitle.visibility = View.GONE
        }

    }


}
