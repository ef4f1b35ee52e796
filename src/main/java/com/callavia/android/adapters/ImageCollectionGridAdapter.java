package com.callavia.android.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.databinding.ItemGridImageBinding;
import com.callavia.android.models.ArticleString;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images of a collection as a grid, without banners, so a cell's position is the
 * image's index in the list given to addItems.
 */
public class ImageCollectionGridAdapter extends RecyclerView.Adapter<ImageCollectionGridAdapter.GridViewHolder> {

    private final Listener listener;
    private final List<ArticleString> items = new ArrayList<>();

    public interface Listener {
        void onItemSelected(int position);
    }

    public ImageCollectionGridAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole list. The caller passes the same growing list on every page, so it is
     * copied rather than kept.
     */
    public void addItems(List<ArticleString> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GridViewHolder(ItemGridImageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, int position) {
        ArticleString item = items.get(position);
        // As in the list, only an image with a resource URL is loaded.
        if (item.resource_url != null && !item.resource_url.isEmpty()) {
            Picasso.get()
                    .load(item.resource_url)
                    .placeholder(R.drawable.default_image)
                    .into(holder.binding.ivThumb);
        }
        holder.binding.ivThumb.setOnClickListener(v -> listener.onItemSelected(holder.getAbsoluteAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder {

        ItemGridImageBinding binding;

        public GridViewHolder(ItemGridImageBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
