/*
 * Binds each Publication to a row showing its title and its cover, which Picasso loads from
 * getPreviewUrl. The tapped publication is passed to the Callback.
 */
package com.callavia.android.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.callavia.android.databinding.PublicationRowBinding;
import com.callavia.android.models.eedition.Publication;

import java.util.List;

/**
 * The e-edition publications, each a cover and a title; a tap reports the publication.
 */
public class PublicationAdapter extends RecyclerView.Adapter<PublicationAdapter.PublicationHolder> {
    /**
     * The list is used as given, without copying, and the adapter has no method to replace it. A
     * new list needs a new adapter, or a notify call from whoever changes this one.
     */
    private final List<Publication> publications;
    private final Callback listener;

    public PublicationAdapter(List<Publication> publications, Callback listener) {
        this.publications = publications;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PublicationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PublicationHolder(PublicationRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PublicationHolder holder, int position) {
        Publication publication = publications.get(position);
        // Picasso loads off the main thread and cancels any earlier request for the same
        // ImageView, so a recycled row ends with this publication's cover.
        Picasso.get().load(publication.getPreviewUrl()).into(holder.binding.ivThumbnail);
        holder.binding.tvTitle.setText(publication.getTitle());
        // This captures the publication bound here rather than the position, so the reported item
        // matches what the row showed.
        holder.itemView.setOnClickListener(v -> listener.onPublicationClicked(publication));
    }

    @Override
    public int getItemCount() {
        return publications.size();
    }

    static class PublicationHolder extends RecyclerView.ViewHolder {
        final PublicationRowBinding binding;

        PublicationHolder(PublicationRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface Callback {
        void onPublicationClicked(Publication publication);
    }
}
