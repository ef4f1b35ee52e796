package com.callavia.android.feed.viewholders

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.NotificationSliderAdapter
import com.callavia.android.global.NotificationConfig
import com.callavia.android.models.Block
import com.callavia.android.utilities.activity

class NotificationSliderViewHolder(override val binding: BlockCardsBinding) : CardsViewHolder(binding) {
    /**
     * The observer of the last bind, removed when the holder is bound again so that a holder
     * observes only once.
     */
    private var subscriptionsObserver: Observer<Set<String>>? = null

    override fun bindViewHolder(block: Block) {
        super.bindViewHolder(block)

        binding.rvCards.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = NotificationSliderAdapter(block)
        binding.rvCards.adapter = adapter
        // A rebound holder starts at the first item instead of keeping the previous scroll offset.
        binding.rvCards.smoothScrollToPosition(0)

        val topics = NotificationConfig.getTopicsForBlock(block)
        // The title is hidden when this block has no topics.
        binding.tvTitle.visibility = if (topics.isEmpty()) View.GONE else View.VISIBLE
        adapter.setValues(topics)

        // The topic list refreshes whenever subscriptions change until the holder is bound again,
        // for as long as the activity's lifecycle allows.
        subscriptionsObserver = NotificationConfig.getTopicSubscriptions().observeInPlaceOf(subscriptionsObserver, binding.root.activity) {
            adapter.setValues(NotificationConfig.getTopicsForBlock(block))
        }
    }
}
