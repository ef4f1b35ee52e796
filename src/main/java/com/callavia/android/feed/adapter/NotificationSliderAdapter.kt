package com.callavia.android.feed.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.callavia.android.databinding.ItemNotificationSliderBlockBinding
import com.callavia.android.models.Block

/**
 * Push topics of a notification_slider block as horizontal cards; rows behave as in
 * NotificationTopicsAdapter.
 */
class NotificationSliderAdapter(block: Block) : NotificationTopicsAdapter(block) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        val binding = ItemNotificationSliderBlockBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TopicViewHolder(binding.root, binding.tvTitle, binding.tvDescription, binding.swNotification)
    }
}
