/*
 * Drives the Home topic bar. setValues wraps the given titles between two sentinel keys.
 * onBindViewHolder shows the headlines sentinel as the localized headlines string and the settings
 * sentinel as an icon only.
 */
package com.callavia.android.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.R
import com.callavia.android.databinding.ItemTopicBinding
import com.callavia.android.utilities.Configuration

/**
 * The favourite-topics bar of Home: "headlines" first, the topic titles, then the settings icon
 * ("topic_settings"). A tap hands the entry's key or title to the listener.
 */
class HorizontalTopicsAdapter : RecyclerView.Adapter<HorizontalTopicsAdapter.TopicViewHolder>() {

    class TopicViewHolder(val binding: ItemTopicBinding) : RecyclerView.ViewHolder(binding.root)

    private var topics: List<String> = emptyList()
    /**
     * This stays null until setListener is called, and taps before that do nothing.
     */
    private var onTopicSelected: ((String) -> Unit)? = null

    fun setListener(listener: (String) -> Unit) {
        onTopicSelected = listener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setValues(values: List<String>) {
        // For example, values [Sports, Weather] become [headlines, Sports, Weather,
        // topic_settings], four items. An empty list still gives the two fixed entries.
        topics = listOf(HEADLINES) + values + TOPIC_SETTINGS
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = topics.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder =
        TopicViewHolder(ItemTopicBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        val topic = topics[position]
        val binding = holder.binding
        val color = Configuration.getNavBarTextColor()
        // Entries are recognized by string equality, so a topic titled exactly like a sentinel is
        // drawn as that sentinel.
        binding.tvTopic.visibility = if (topic == TOPIC_SETTINGS) View.GONE else View.VISIBLE
        binding.ivAddTopic.visibility = if (topic == TOPIC_SETTINGS) View.VISIBLE else View.GONE
        binding.tvTopic.text = if (topic == HEADLINES) binding.root.context.getString(R.string.headlines) else topic
        binding.tvTopic.setTextColor(color)
        binding.ivAddTopic.setColorFilter(color)
        // The listener gets the raw entry, which for the fixed entries is the sentinel key rather
        // than the localized label, so it can tell them apart.
        binding.root.setOnClickListener { onTopicSelected?.invoke(topic) }
    }

    companion object {
        private const val HEADLINES = "headlines"
        private const val TOPIC_SETTINGS = "topic_settings"
    }
}
