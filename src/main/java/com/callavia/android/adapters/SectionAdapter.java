/*
 * Lists section topics as rows with a title and a chevron, coloured from Configuration, and hands
 * the tapped topic to the listener given at construction. The topic list is kept as passed in, so
 * the caller must notify the adapter after changing it.
 */
package com.callavia.android.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.databinding.ItemSectionBinding;
import com.callavia.android.models.SectionTopic;
import com.callavia.android.utilities.Configuration;

import java.util.List;

public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionHolder> {

    private final List<SectionTopic> topics;
    private final SectionSelectedListener listener;

    public SectionAdapter(List<SectionTopic> topics, SectionSelectedListener listener) {
        this.topics = topics;
        this.listener = listener;
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ItemSectionBinding binding = ItemSectionBinding.inflate(inflater, parent, false);
        return new SectionHolder(binding);
    }

    @Override
    public void onBindViewHolder(SectionHolder holder, int position) {
        // topic is captured by the click lambda, so a tap reports the topic bound to that row at
        // its last bind.
        final SectionTopic topic = topics.get(position);
        holder.binding.tvTitle.setText(topic.title);
        holder.itemView.setOnClickListener(v -> listener.onSectionSelected(topic));
        // Colours are read from Configuration on each bind, so a row shows the values that were
        // current when it was last bound.
        holder.itemView.setBackgroundColor(Configuration.getCellBackgroundColor());
        holder.binding.tvTitle.setTextColor(Configuration.getSectionTextColor());
        holder.binding.ivChevron.setColorFilter(Configuration.getIndicatorColor());
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }


    /**
     * Receives the topic of the tapped row; the listener must be non-null when a row is tapped.
     */
    public interface SectionSelectedListener {
        void onSectionSelected(SectionTopic topic);
    }


    public static class SectionHolder extends RecyclerView.ViewHolder {
        public ItemSectionBinding binding;

        public SectionHolder(@NonNull ItemSectionBinding itemBinding) {
            super(itemBinding.getRoot());
            binding = itemBinding;
        }

    }
}
