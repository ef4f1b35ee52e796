package com.callavia.android.feed.viewholders

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.feed.adapter.NotificationTopicsAdapter
import com.callavia.android.global.NotificationConfig
import com.callavia.android.models.Block
import com.callavia.android.utilities.activity

class NotificationViewHolder(override val binding: BlockCardsBinding) : CardsViewHolder(binding) {
    /**
     * The observer of the last bind, removed when the holder is bound again so that a holder
     * observes only once.
     */
    private var subscriptionsObserver: Observer<Set<String>>? = null

    override fun bindViewHolder(block: Block) {
        super.bindViewHolder(block)

        binding.rvCards.layoutManager = LinearLayoutManager(itemView.context)
        val adapter = NotificationTopicsAdapter(block)
        binding.rvCards.adapter = adapter

        // Topics are read once at bind. The title is shown only when there is at least one topic.
        val topics = NotificationConfig.getTopicsForBlock(block)
        binding.tvTitle.visibility = if (topics.isEmpty()) View.GONE else View.VISIBLE
        adapter.setValues(topics)

        // Subscription changes reload this block's topics until the holder is bound again, for as
        // long as the activity's lifecycle allows.
        subscriptionsObserver = NotificationConfig.getTopicSubscriptions().observeInPlaceOf(subscriptionsObserver, binding.root.activity) {
            adapter.setValues(NotificationConfig.getTopicsForBlock(block))
        }
    }
}
