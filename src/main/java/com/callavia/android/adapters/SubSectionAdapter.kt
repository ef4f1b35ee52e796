/*
 * Shows a row of SectionTopic titles, with an underline view marking the one at index selected.
 * setValues replaces the topics and resets the mark to index zero. A tap moves the mark, redraws
 * every row and then calls listener with the tapped topic.
 */
package com.callavia.android.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.databinding.ItemSubSectionBinding
import com.callavia.android.models.SectionTopic
import com.callavia.android.utilities.Configuration

/**
 * The sub-section strip of a section feed. The first entry starts selected; a tap marks the entry
 * and hands its topic to the listener.
 */
class SubSectionAdapter : RecyclerView.Adapter<SubSectionAdapter.SubSectionViewHolder>() {

    class SubSectionViewHolder(val binding: ItemSubSectionBinding) : RecyclerView.ViewHolder(binding.root)

    var listener: ((SectionTopic) -> Unit)? = null

    private var topics: List<SectionTopic> = emptyList()
    private var selected = 0

    @SuppressLint("NotifyDataSetChanged")
    fun setValues(values: List<SectionTopic>) {
        topics = values
        selected = 0
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = topics.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubSectionViewHolder =
        SubSectionViewHolder(ItemSubSectionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: SubSectionViewHolder, position: Int) {
        val topic = topics[position]
        val binding = holder.binding
        binding.tvSubSection.text = topic.title
        binding.tvSubSection.setTextColor(Configuration.getNavBarTextColor())
        binding.vSelected.setBackgroundColor(Configuration.getNavBarTextColor())
        // INVISIBLE rather than GONE keeps the marker's space, so entries do not shift as the
        // selection moves.
        binding.vSelected.visibility = if (position == selected) View.VISIBLE else View.INVISIBLE
        binding.root.setOnClickListener {
            // The holder's position is read at click time, not taken from the bind, in case rows
            // moved since binding.
            selected = holder.absoluteAdapterPosition
            notifyDataSetChanged()
            // This also fires when the already marked entry is tapped again. With no listener set,
            // the tap only moves the mark.
            listener?.invoke(topic)
        }
    }
}
