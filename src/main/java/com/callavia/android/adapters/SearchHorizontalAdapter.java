/*
 * Binds a list of search results to horizontal slider cards built with view binding. Each card
 * shows a thumbnail, a title, a play icon for videos, and share and bookmark buttons. The list is
 * held as passed in, so changes the caller makes to it appear only after a notify call. Row taps
 * go to the listener given to the constructor; bookmark taps toggle the stored bookmark and rebind
 * the row so its icon follows the new state.
 */
package com.callavia.android.adapters;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.databinding.CardHorizontalSliderBinding;
import com.callavia.android.models.SearchItem;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.DbUtil;
import com.callavia.android.utilities.Utility;

import java.util.List;

public class SearchHorizontalAdapter extends RecyclerView.Adapter<SearchHorizontalAdapter.SearchHorizontalHolder> {
    private final List<SearchItem> items;
    private final SearchClickListener listener;

    public SearchHorizontalAdapter(List<SearchItem> items, SearchClickListener listener) {
        this.items = items;
        this.listener = listener;
    }


    @Override
    public SearchHorizontalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        CardHorizontalSliderBinding binding = CardHorizontalSliderBinding.inflate(inflater, parent, false);
        return new SearchHorizontalHolder(binding);
    }

    @Override
    public void onBindViewHolder(SearchHorizontalHolder holder, int position) {
        SearchItem item = items.get(position);
        CardHorizontalSliderBinding binding = holder.binding;
        // Colours and visibility are set on every bind because a recycled holder keeps whatever
        // the previous item set.
        holder.itemView.setBackgroundTintList(ColorStateList.valueOf(Configuration.getBlockBackgroundColor()));
        binding.ivResourceUrl.setShapeAppearanceModel(Configuration.getThumbShapeAppearanceModel(holder.itemView.getContext(), false));
        binding.tvTitle.setText(item.title != null ? item.title : "");
        binding.tvTitle.setTextColor(Configuration.getBlockTextColor());
        binding.flagTextView.setVisibility(View.GONE);
        binding.tvSource.setVisibility(View.GONE);
        binding.playIconImageView.setBackgroundColor(Configuration.getBlockAccentColor());
        // Uses contains rather than equals, so any type containing "video" shows the play icon;
        // type must be non-null.
        if (item.type.contains("video")) {
            binding.playIconImageView.setVisibility(View.VISIBLE);
        } else {
            binding.playIconImageView.setVisibility(View.GONE);
        }
        // Without a preview_url the default image is set, which also replaces a thumbnail left by
        // a recycled holder.
        if (item.preview_url != null && !item.preview_url.isEmpty())
            Picasso.get().load(item.preview_url)
                    .into(binding.ivResourceUrl);
        else
            binding.ivResourceUrl.setImageResource(R.drawable.default_image);
        binding.shareButton.setOnClickListener(v -> Utility.getInstance().shareArticle(item, holder.itemView.getContext()));
        binding.shareButton.setImageTintList(ColorStateList.valueOf(Configuration.getBlockSecondaryColor()));
        binding.saveButton.setImageTintList(ColorStateList.valueOf(Configuration.getBlockSecondaryColor()));
        // The icon shows DbUtil's bookmark state for item.id at bind time.
        binding.saveButton.setImageResource(DbUtil.isBookmarked(item.id) ? R.drawable.bookmark_fill : R.drawable.bookmark);
        // After the toggle, the row at the holder's current position is rebound, so isBookmarked
        // is read again and the icon switches between bookmark and bookmark_fill.
        binding.saveButton.setOnClickListener(v -> {
            DbUtil.toggleBookmark(item);
            notifyItemChanged(holder.getAbsoluteAdapterPosition());
        });
        // listener must be non-null; it receives the item captured at the last bind.
        holder.itemView.setOnClickListener(v -> listener.searchItemClicked(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface SearchClickListener {
        void searchItemClicked(SearchItem searchItem);
    }

    public static class SearchHorizontalHolder extends RecyclerView.ViewHolder {
        public CardHorizontalSliderBinding binding;

        public SearchHorizontalHolder(CardHorizontalSliderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
