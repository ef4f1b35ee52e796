/*
 * Each row shows one topic on the colors of its block. setValues replaces the topic list and
 * redraws it. onBindViewHolder fills the texts and sets the switch from NotificationConfig before
 * it attaches a listener. That listener sends a subscribe or unsubscribe request through
 * MainViewModel and redraws the row if the request fails.
 */
package com.callavia.android.feed.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.databinding.ItemNotificationBlockBinding
import com.callavia.android.global.MainViewModel
import com.callavia.android.global.NotificationConfig
import com.callavia.android.models.Block
import com.callavia.android.models.Topic
import com.callavia.android.utilities.activity

/**
 * Push topics of a notification_topics block as a list, each with a switch that subscribes or
 * unsubscribes through MainViewModel.
 */
open class NotificationTopicsAdapter(val block: Block) :
    RecyclerView.Adapter<NotificationTopicsAdapter.TopicViewHolder>() {

    /**
     * Takes the views one by one instead of a binding, so any layout with a title, a description
     * and a switch can fill it; the slider subclass does this with its own layout.
     */
    class TopicViewHolder(
        root: View,
        val tvTitle: TextView,
        val tvDescription: TextView,
        val swNotification: CompoundButton,
    ) : RecyclerView.ViewHolder(root)

    /**
     * Starts empty, so the list shows no rows until setValues is called.
     */
    private var topics: List<Topic> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun setValues(values: List<Topic>) {
        topics = values
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = topics.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        val binding = ItemNotificationBlockBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TopicViewHolder(binding.root, binding.tvTitle, binding.tvDescription, binding.swNotification)
    }

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        val topic = topics[position]
        // Colors come from the block on every bind, so every row of one block looks the same.
        holder.itemView.setBackgroundColor(block.backgroundColor)
        holder.tvTitle.text = topic.label
        holder.tvTitle.setTextColor(block.textColor)
        holder.tvDescription.text = topic.description
        holder.tvDescription.setTextColor(block.textColor)
        // A null or empty description collapses its view, so the row shows only the title.
        holder.tvDescription.visibility = if (topic.description.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The previous row's listener is removed first, so setting the state sends no request.
        holder.swNotification.setOnCheckedChangeListener(null)
        // The switch always starts from the stored subscription, so redrawing the row undoes any
        // local change that was not saved.
        holder.swNotification.isChecked = NotificationConfig.isTopicSubscribed(topic)
        holder.swNotification.setOnCheckedChangeListener { button, isChecked ->
            val mainViewModel = ViewModelProvider(button.activity())[MainViewModel::class.java]
            // A failed request puts the switch back to the stored state; a success reaches the
            // rows through NotificationConfig's subscriptions.
            val listener: (Boolean) -> Unit = { success ->
                if (!success) notifyItemChanged(holder.absoluteAdapterPosition)
            }
            // The new switch state picks the request: on subscribes, off unsubscribes. Both report
            // back through the same listener.
            if (isChecked) mainViewModel.subscribeToNotifications(topic, listener)
            else mainViewModel.unSubscribeFromNotifications(topic, listener)
        }
    }
}
