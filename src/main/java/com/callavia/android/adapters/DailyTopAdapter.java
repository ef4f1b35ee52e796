/*
 * Shows the daily top items as thumbnail cards, with the rows kept in an AsyncListDiffer rather
 * than a plain list. setItems hands a new list to the differ, which compares it with the current
 * one off the main thread and then sends the inserts, removals and moves to this adapter.
 * getItemCount and onBindViewHolder both read the differ's current list, so they always agree with
 * what has been dispatched. Tapping a card opens the item with the "daily_five" source label.
 */
package com.callavia.android.adapters;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.databinding.CardDailyTopBinding;
import com.callavia.android.models.SearchItem;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.OpenAssetUtils;

import java.util.List;

public class DailyTopAdapter extends RecyclerView.Adapter<DailyTopAdapter.DailyTopHolder> {

    /**
     * Both callbacks compare only the id, so an item whose id is unchanged counts as unchanged and
     * is not rebound, even if its title or thumbnail differ.
     */
    private final AsyncListDiffer<SearchItem> differ = new AsyncListDiffer<>(this, new DiffUtil.ItemCallback<SearchItem>() {
        @Override
        public boolean areItemsTheSame(SearchItem oldItem, SearchItem newItem) {
            return oldItem.id.equals(newItem.id);
        }

        @Override
        public boolean areContentsTheSame(SearchItem oldItem, SearchItem newItem) {
            return oldItem.id.equals(newItem.id);
        }
    });

    /**
     * Replaces the shown list asynchronously; until the diff finishes, the adapter keeps showing
     * the previous list.
     */
    public void setItems(List<SearchItem> items) {
        differ.submitList(items);
    }

    @Override
    public DailyTopHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        return new DailyTopHolder(CardDailyTopBinding.inflate(inflater, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(DailyTopHolder dailyTopHolder, final int position) {
        // Always index into the differ's current list, never the list passed to setItems, because
        // positions refer to what has already been dispatched.
        final SearchItem item = differ.getCurrentList().get(position);

        dailyTopHolder.itemView.setBackgroundTintList(ColorStateList.valueOf(Configuration.getBlockBackgroundColor()));

        dailyTopHolder.binding.titleTextView.setText(item.title != null ? item.title : "");
        dailyTopHolder.binding.titleTextView.setTextColor(Configuration.getBlockTextColor());

        dailyTopHolder.binding.ivPlay.setBackgroundColor(Configuration.getBlockAccentColor());
        // The play icon depends on the item's own isVideo check rather than a substring test on
        // the type.
        dailyTopHolder.binding.ivPlay.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);

        // The placeholder shows while loading and also when preview_url is null or empty, which
        // Picasso refuses as a path.
        Picasso.get().load(item.preview_url == null || item.preview_url.isEmpty() ? null : item.preview_url)
                .placeholder(R.drawable.default_image).into(dailyTopHolder.binding.ivThumb);

        // Opens the item by id and type, tagged with the "daily_five" source label.
        dailyTopHolder.itemView.setOnClickListener(view -> OpenAssetUtils.openAsset(dailyTopHolder.itemView.getContext(), item.id,
                item.type, "daily_five"));
    }

    @Override
    public int getItemCount() {
        // Before the first setItems call the differ's list is empty, so the list shows no rows.
        return differ.getCurrentList().size();
    }

    public static class DailyTopHolder extends RecyclerView.ViewHolder {

        public CardDailyTopBinding binding;

        public DailyTopHolder(CardDailyTopBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
