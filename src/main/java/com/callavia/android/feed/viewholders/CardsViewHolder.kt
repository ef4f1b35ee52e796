/*
 * Binds the heading shared by card-list blocks. A non-empty title shows tvTitle in the configured
 * colour and applies the block's accent bar visibility and colour. The class is open so subclasses
 * such as AudioSliderViewHolder call this first and then fill rvCards.
 */
package com.callavia.android.feed.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.models.Block
import com.callavia.android.utilities.Configuration

open class CardsViewHolder(
    open val binding: BlockCardsBinding,
) : RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {

    override fun bindViewHolder(block: Block) {
        if (!block.title.isNullOrEmpty()) {
            binding.tvTitle.apply {
                visibility = View.VISIBLE
                setTextColor(Configuration.getBlockTitleColor())
                text = block.title
            }
            binding.vAccent.visibility = block.accentBarVisibility
            binding.vAccent.setBackgroundColor(block.accentColor)

        } else {
            // vAccent is not touched here, so it keeps whatever state this holder's last titled
            // bind gave it.
            binding.tvTitle.visibility = View.GONE
        }

    }
}
