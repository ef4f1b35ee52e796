/*
 * Binds each edition to a recent-row cell with its preview image, title and date. A tap on the row
 * passes that edition to the Callback.
 */
package com.callavia.android.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.callavia.android.databinding.RecentRowBinding;
import com.callavia.android.models.eedition.Edition;

import java.util.List;

/**
 * The editions of one publication, in the order given; a tap reports the edition.
 */
public class EditionAdapter extends RecyclerView.Adapter<EditionAdapter.EditionHolder> {
    /**
     * The list is kept by reference, not copied, so a caller that changes it must also notify the
     * adapter.
     */
    private final List<Edition> editions;
    private final Callback listener;

    public EditionAdapter(List<Edition> editions, Callback listener) {
        this.editions = editions;
        this.listener = listener;
    }

    @NonNull
    @Override
    public EditionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EditionHolder(RecentRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EditionHolder holder, int position) {
        Edition edition = editions.get(position);
        // Picasso loads asynchronously and replaces any pending request for the same ImageView, so
        // a recycled row ends with this edition's image.
        Picasso.get().load(edition.getPreviewUrl()).into(holder.binding.ivThumbnail);
        holder.binding.tvTitle.setText(edition.getTitle());
        holder.binding.tvDate.setText(edition.getDate());
        // The lambda captures this bind's edition, so a recycled holder reports the edition it was
        // last bound to.
        holder.itemView.setOnClickListener(v -> listener.onEditionClicked(edition));
    }

    @Override
    public int getItemCount() {
        return editions.size();
    }

    static class EditionHolder extends RecyclerView.ViewHolder {
        final RecentRowBinding binding;

        EditionHolder(RecentRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface Callback {
        void onEditionClicked(Edition edition);
    }
}
