/*
 * Builds the feature rows of the sections screen from Configuration.getSections, one row per
 * block. Each row has an optional header and a horizontal RecyclerView whose adapter gets that
 * block's assets. The list is read once in the constructor, and each bind builds a fresh inner
 * adapter.
 */
package com.callavia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callavia.android.databinding.RowSectionFeatureBinding;
import com.callavia.android.models.BlockSections;
import com.callavia.android.utilities.Configuration;

import java.util.List;

/**
 * The featured strips of the sections screen: one row per block of the sections config, its
 * assets as a horizontal strip of feature cards.
 */
public class SectionFeatureCardAdapter extends RecyclerView.Adapter<SectionFeatureCardAdapter.SectionFeatureHolder> {

    private final Context context;
    private final List<BlockSections> sections;

    public SectionFeatureCardAdapter(Context context) {
        this.context = context;
        // Sections are fetched once, so blocks added to the configuration later appear only in a
        // new adapter. The item count follows this list.
        this.sections = Configuration.getSections();
    }

    @NonNull
    @Override
    public SectionFeatureHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SectionFeatureHolder(RowSectionFeatureBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SectionFeatureHolder holder, int position) {
        final BlockSections section = sections.get(position);
        // A null or empty title collapses the header with GONE so the strip moves up, and the
        // setText on the next line then does no harm.
        holder.binding.tvTitle.setVisibility(section.title == null || section.title.isEmpty() ? View.GONE : View.VISIBLE);
        holder.binding.tvTitle.setText(section.title);
        holder.binding.tvTitle.setTextColor(Configuration.getSectionHeaderColor());
        // A new layout manager and inner adapter are made on every bind, so a recycled row starts
        // its strip at the first card instead of keeping another block's scroll.
        holder.binding.rvSection.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        holder.binding.rvSection.setAdapter(new SectionUICardAdapter(context, section.assets));
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }


    public static class SectionFeatureHolder extends RecyclerView.ViewHolder {
        public RowSectionFeatureBinding binding;

        public SectionFeatureHolder(@NonNull RowSectionFeatureBinding itemBinding) {
            super(itemBinding.getRoot());
            binding = itemBinding;
        }
    }
}
