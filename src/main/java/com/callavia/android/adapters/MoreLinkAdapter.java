/*
 * Shows each MoreLinks entry as a section-style row with its title and a chevron, colored from
 * Configuration. The tapped entry is reported through MoreLinkListener.
 */
package com.callavia.android.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.databinding.ItemSectionBinding;
import com.callavia.android.models.MoreLinks;
import com.callavia.android.utilities.Configuration;

import java.util.List;

/**
 * Lists the "more" links of the sections screen in the section row style. Tapping a row passes
 * its link to the listener.
 */
public class MoreLinkAdapter extends RecyclerView.Adapter<MoreLinkAdapter.MoreLinkHolder> {

    /**
     * The list is held by reference and the adapter never changes it, so a caller that does must
     * notify the adapter.
     */
    private final List<MoreLinks> links;
    private final MoreLinkListener listener;

    public MoreLinkAdapter(List<MoreLinks> links, MoreLinkListener listener) {
        this.links = links;
        this.listener = listener;
    }

    @NonNull
    @Override
    public MoreLinkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MoreLinkHolder(ItemSectionBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MoreLinkHolder holder, int position) {
        final MoreLinks link = links.get(position);
        holder.binding.tvTitle.setText(link.title);
        // The click lambda captures this position's link, so a recycled row reports the link it
        // was last bound to.
        holder.itemView.setOnClickListener(v -> listener.onMoreLinkSelected(link));
        // Colors are read from Configuration on every bind rather than once, so each row uses
        // whatever Configuration returns when it is bound.
        holder.itemView.setBackgroundColor(Configuration.getCellBackgroundColor());
        holder.binding.tvTitle.setTextColor(Configuration.getSectionTextColor());
        holder.binding.ivChevron.setColorFilter(Configuration.getIndicatorColor());
    }

    @Override
    public int getItemCount() {
        return links.size();
    }


    public interface MoreLinkListener {
        void onMoreLinkSelected(MoreLinks links);
    }


    public static class MoreLinkHolder extends RecyclerView.ViewHolder {
        public ItemSectionBinding binding;

        public MoreLinkHolder(@NonNull ItemSectionBinding itemBinding) {
            super(itemBinding.getRoot());
            binding = itemBinding;
        }
    }
}
