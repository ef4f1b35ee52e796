/*
 * Shows search results in a RecyclerView with two row layouts: a card with a thumbnail when an
 * item has a non-empty preview_url, and a text-only card otherwise. Items arrive through setItems
 * and are diffed by an AsyncListDiffer, so every read goes through the differ's current list
 * rather than a field of the adapter. getItemViewType and onBindViewHolder apply the same
 * preview_url test, which keeps each position bound to the holder type created for it. Row clicks
 * go to the public listener field, which callers assign directly.
 */
package com.callavia.android.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.models.SearchItem;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set only by the two-argument constructor; when true, holders keep the layout's own
     * background and text colours instead of the configured block colours.
     */
    private boolean noBackground = false;
    private final LayoutInflater inflator;
    public SearchClickListener listener;
    /**
     * Rows are matched by id, so an item whose other fields change is rebound in place rather than
     * removed and re-added; areContentsTheSame relies on SearchItem.equals to decide whether a
     * matched row needs rebinding.
     */
    private final AsyncListDiffer<SearchItem> differ = new AsyncListDiffer<>(this, new DiffUtil.ItemCallback<SearchItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull SearchItem oldItem, @NonNull SearchItem newItem) {
            return oldItem.id.equals(newItem.id);
        }

        @Override
        public boolean areContentsTheSame(@NonNull SearchItem oldItem, @NonNull SearchItem newItem) {
            return oldItem.equals(newItem);
        }
    });

    public SearchAdapter(Context context) {
        inflator = LayoutInflater.from(context);
    }

    public SearchAdapter(Context context, boolean noBackground) {
        inflator = LayoutInflater.from(context);
        this.noBackground = noBackground;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 comes from getItemViewType for items with a preview image; any other value gets
        // the plain headline card.
        if (viewType == 0) {
            View view = inflator.inflate(R.layout.card_headline_with_preview, parent, false);
            return new SearchPreviewViewHolder(view);
        } else {
            View view = inflator.inflate(R.layout.card_headline, parent, false);
            return new SearchViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchItem item = differ.getCurrentList().get(position);
        // Must match the test in getItemViewType, because the cast below holds only while a row
        // with a preview_url was created as a SearchPreviewViewHolder.
        if (item.preview_url != null && !item.preview_url.equals("")) {
            SearchPreviewViewHolder h = (SearchPreviewViewHolder) holder;
            // type must be non-null here. Only "video" items show the play icon, and the else
            // branch hides it again because holders are reused.
            if (item.type.equals("video")) {
                h.playIconImageView.setVisibility(View.VISIBLE);
            } else {
                h.playIconImageView.setVisibility(View.GONE);
            }
            h.playIconImageView.setBackgroundColor(Configuration.getBlockAccentColor());
            // The published_s string is filled with the short form of start_time; the text-only
            // branch below formats the date the same way.
            h.dateTextView.setText(String.format(h.itemView.getContext().getString(R.string.published_s), Utility.getInstance().convertDateShort(item.start_time)));
            Picasso.get().load(item.preview_url).into(h.imageView);
            h.imageView.setShapeAppearanceModel(Configuration.getThumbShapeAppearanceModel(h.itemView.getContext(), true));

            h.titleTextView.setText(item.title);
            h.sourceTextView.setText(Utility.capitalizeFirstLetter(item.type));
        } else {
            SearchViewHolder h = (SearchViewHolder) holder;
            h.titleTextView.setText(item.title);
            h.sourceTextView.setText(Utility.capitalizeFirstLetter(item.type));
            h.dateTextView.setText(String.format(h.itemView.getContext().getString(R.string.published_s), Utility.getInstance().convertDateShort(item.start_time)));
        }
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty preview_url gives type 1, so an item whose preview_url is "" uses the
        // text-only layout.
        SearchItem item = differ.getCurrentList().get(position);
        if (item.preview_url != null && !item.preview_url.equals("")) {
            return 0;
        }
        return 1;
    }

    /**
     * The list is copied so that later changes to the caller's list cannot alter what the differ
     * compares against; submitList diffs it against the current list and dispatches the changes
     * when the diff is done.
     */
    public void setItems(List<SearchItem> newItems) {
        differ.submitList(new ArrayList<>(newItems));
    }

    /**
     * Receives the clicked item and its adapter position.
     */
    public interface SearchClickListener {
        void searchItemClicked(SearchItem item, int position);
    }

    /**
     * Text-only row; the layout's share, save and flag views are hidden for search results.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleTextView;
        TextView dateTextView;
        TextView flagTextView;
        TextView sourceTextView;
        ImageButton shareButton;
        ImageButton saveButton;

        SearchViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
            shareButton = itemView.findViewById(R.id.shareButton);
            saveButton = itemView.findViewById(R.id.saveButton);
            flagTextView = itemView.findViewById(R.id.flagTextView);
            sourceTextView = itemView.findViewById(R.id.sourceTextView);
            flagTextView.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            // Colours are set once, when the holder is created; they depend only on noBackground
            // and Configuration, not on the item bound later.
            if (!noBackground) {
                itemView.setBackgroundTintList(ColorStateList.valueOf(Configuration.getBlockBackgroundColor()));
                titleTextView.setTextColor(Configuration.getBlockTextColor());
                dateTextView.setTextColor(Configuration.getBlockTextColor());
                sourceTextView.setTextColor(Configuration.getBlockTextColor());
            }
        }

        @Override
        public void onClick(View view) {
            // Clicks do nothing until a listener is set, nor on a row that a new list is taking
            // away. The item comes from the differ's current list at the holder's current position.
            if (listener != null && getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.searchItemClicked(differ.getCurrentList().get(getAbsoluteAdapterPosition()), getAbsoluteAdapterPosition());
            }
        }
    }

    /**
     * Row with a thumbnail, a date and a play icon for videos; it is set up the same way as
     * SearchViewHolder.
     */
    public class SearchPreviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleTextView;
        TextView dateTextView;
        TextView flagTextView;
        TextView sourceTextView;
        ImageView playIconImageView;
        ShapeableImageView imageView;
        ImageButton shareButton;
        ImageButton saveButton;

        SearchPreviewViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            imageView = itemView.findViewById(R.id.imageView);
            shareButton = itemView.findViewById(R.id.shareButton);
            saveButton = itemView.findViewById(R.id.saveButton);
            playIconImageView = itemView.findViewById(R.id.playIconImageView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
            sourceTextView = itemView.findViewById(R.id.sourceTextView);
            flagTextView = itemView.findViewById(R.id.flagTextView);
            flagTextView.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);

            if (!noBackground) {
                itemView.setBackgroundTintList(ColorStateList.valueOf(Configuration.getBlockBackgroundColor()));
                titleTextView.setTextColor(Configuration.getBlockTextColor());
                dateTextView.setTextColor(Configuration.getBlockTextColor());
                sourceTextView.setTextColor(Configuration.getBlockTextColor());
            }
        }

        @Override
        public void onClick(View view) {
            // Same guard as SearchViewHolder.onClick: no listener, or no position for a row being
            // removed, means the click is ignored.
            if (listener != null && getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.searchItemClicked(differ.getCurrentList().get(getAbsoluteAdapterPosition()), getAbsoluteAdapterPosition());
            }
        }
    }
}
