/*
 * Shows a feed of SearchItems as headline cards, with or without a preview image, plus a row
 * holding a horizontal strip of followed authors. addItems and addAuthorsElement each build a new
 * list from submitted and hand it to the AsyncListDiffer. Counting, typing and binding all read
 * the differ's current list. The authors row is a placeholder item carrying the marker id, and its
 * content comes from followedAuthorsItems, which addAuthorsElement replaces. The view type is
 * picked per position from the marker id and preview_url, and onCreateViewHolder and
 * onBindViewHolder both branch on it so the holder casts match.
 */
package com.callavia.android.adapters;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.callavia.android.databinding.CardHeadlineBinding;
import com.callavia.android.databinding.CardHeadlineWithPreviewBinding;
import com.callavia.android.databinding.RowFollowedAuthorsBinding;
import com.callavia.android.models.SearchItem;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.OpenAssetUtils;

import java.util.ArrayList;
import java.util.List;

public class ForYouAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Marker id. Any item whose id equals this renders as the authors row, whatever its other
     * fields hold.
     */
    private static final String FOLLOWED_AUTHORS_ID = "authors";
    /**
     * View type codes. They only need to be distinct, because they are compared only against each
     * other.
     */
    private static final int TYPE_NO_PREVIEW = 2;
    private static final int TYPE_PREVIEW = 1;
    private static final int TYPE_AUTHORS = 3;
    private final AsyncListDiffer<SearchItem> differ;
    /**
     * The list submitted last. The differ's current list changes only once a diff is done, so a
     * change that followed it would drop the ones still being diffed.
     */
    private List<SearchItem> submitted = new ArrayList<>();
    /**
     * Authors shown inside the authors row. addAuthorsElement replaces the contents, and each bind
     * of that row hands the list to a new SearchHorizontalAdapter.
     */
    private ArrayList<SearchItem> followedAuthorsItems;
    public ForYouAdapter() {
        followedAuthorsItems = new ArrayList<>();
        // The differ diffs each submitted list against the previous one and posts the insert, move
        // and remove calls to this adapter.
        differ = new AsyncListDiffer<>(this, new DiffUtil.ItemCallback<SearchItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull SearchItem oldItem,
                                           @NonNull SearchItem newItem) {
                // Identity is the id, so every item must have a non-null id, since equals is
                // called on it.
                return oldItem.id.equals(newItem.id);
            }

            @SuppressLint("DiffUtilEquals")
            @Override
            public boolean areContentsTheSame(@NonNull SearchItem oldItem,
                                              @NonNull SearchItem newItem) {
                // Contents count as equal whenever ids match, so an item resubmitted with the same
                // id but a changed title or preview is not reported as changed and its row is not
                // rebound by the diff.
                return oldItem.id.equals(newItem.id);
            }
        });
    }

    /**
     * Appends to what was submitted before. That list is copied first because the differ's list
     * cannot be changed in place, and a new list instance has to be submitted.
     */
    public void addItems(List<SearchItem> items) {
        List<SearchItem> newItems = new ArrayList<>(this.submitted);
        newItems.addAll(items);
        this.differ.submitList(this.submitted = newItems);
    }

    /**
     * Adds one authors placeholder row and stores the authors it will show. Each call inserts
     * another placeholder, and all of them read the same followedAuthorsItems.
     */
    public void addAuthorsElement(List<SearchItem> authors) {
        SearchItem searchItem = new SearchItem();
        searchItem.id = FOLLOWED_AUTHORS_ID;
        List<SearchItem> newItems = new ArrayList<>(this.submitted);
        // Example: with 10 submitted items the placeholder goes to index 7, becoming the eighth
        // row, and items 7 to 9 move down. With 8 or fewer items it is appended at the end.
        if (newItems.size()>8) {
            newItems.add(7, searchItem);
        } else {
            newItems.add(searchItem);
        }
        this.differ.submitList(this.submitted = newItems);
        // The authors row reads this list only when it is bound, so it shows whatever the list
        // holds at that moment.
        this.followedAuthorsItems.clear();
        this.followedAuthorsItems.addAll(authors);
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the differ's list, not submitted, so positions match what the RecyclerView has
        // already been told about.
        SearchItem item = this.differ.getCurrentList().get(position);
        if (item.id.equals(FOLLOWED_AUTHORS_ID)) {
            return TYPE_AUTHORS;
        } else {
            // An empty preview_url counts as no preview, so a TYPE_PREVIEW row always has a
            // non-empty URL to load.
            if (item.preview_url != null && !item.preview_url.isEmpty()) {
                return TYPE_PREVIEW;
            } else {
                return TYPE_NO_PREVIEW;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AUTHORS) {
            return new FollowedAuthorsViewHolder(RowFollowedAuthorsBinding.inflate(inflater, parent, false));
        } else if (viewType == TYPE_PREVIEW) {
            return new ForYouPreviewHolder(CardHeadlineWithPreviewBinding.inflate(inflater, parent, false));
        } else {
            return new ForYouNoPreviewHolder(CardHeadlineBinding.inflate(inflater, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        SearchItem item = this.differ.getCurrentList().get(position);

        if (holder.getItemViewType() == TYPE_PREVIEW) {
            ForYouPreviewHolder previewHolder = (ForYouPreviewHolder) holder;
            CardHeadlineWithPreviewBinding binding = previewHolder.binding;

            // Colours and shape come from Configuration on every bind, so a recycled holder picks
            // up the current settings.
            holder.itemView.setBackgroundTintList(ColorStateList.valueOf(Configuration.getBlockBackgroundColor()));
            binding.imageView.setShapeAppearanceModel(Configuration.getThumbShapeAppearanceModel(holder.itemView.getContext(), true));
            binding.titleTextView.setText(item.title != null ? item.title : "");
            binding.titleTextView.setTextColor(Configuration.getBlockTextColor());
            // The flag, source, share and save views are hidden on every bind, so these cards
            // never show them.
            binding.flagTextView.setVisibility(View.GONE);
            binding.sourceTextView.setVisibility(View.GONE);
            // Set both ways so a recycled holder does not keep the play icon from a video item.
            binding.playIconImageView.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
            binding.playIconImageView.setBackgroundTintList(ColorStateList.valueOf(Configuration.getBlockAccentColor()));
            binding.playIconImageView.setBackgroundColor(Configuration.getBlockAccentColor());
            Picasso.get().load(item.preview_url).into(binding.imageView);
            binding.shareButton.setVisibility(View.GONE);
            binding.saveButton.setVisibility(View.GONE);

            // The listener captures this bind's item and is replaced on each bind. It opens the
            // asset by id and type, labelled "your_stories".
            holder.itemView.setOnClickListener(v -> OpenAssetUtils.openAsset(holder.itemView.getContext(), item.id, item.type, "your_stories"));
        } else if (holder.getItemViewType() == TYPE_NO_PREVIEW) {
            ForYouNoPreviewHolder noPreviewHolder = (ForYouNoPreviewHolder) holder;
            CardHeadlineBinding binding = noPreviewHolder.binding;

            holder.itemView.setBackgroundTintList(ColorStateList.valueOf(Configuration.getBlockBackgroundColor()));
            binding.titleTextView.setText(item.title != null ? item.title : "");
            binding.titleTextView.setTextColor(Configuration.getBlockTextColor());
            binding.dateTextView.setTextColor(Configuration.getBlockTextColor());
            binding.flagTextView.setVisibility(View.GONE);
            binding.sourceTextView.setVisibility(View.GONE);
            // Only the card without a preview shows a timestamp.
            binding.dateTextView.setText(item.getTimeStamp(holder.itemView.getContext()));
            binding.shareButton.setVisibility(View.GONE);
            binding.saveButton.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(v -> OpenAssetUtils.openAsset(holder.itemView.getContext(), item.id, item.type, "your_stories"));

        } else if (holder.getItemViewType() == TYPE_AUTHORS) {
            FollowedAuthorsViewHolder authorsViewHolder = (FollowedAuthorsViewHolder) holder;
            RowFollowedAuthorsBinding binding = authorsViewHolder.binding;
            // A new layout manager and adapter are set on every bind, so the strip is rebuilt from
            // the current authors list each time the row appears. Tapping an author opens it with
            // the "liked_author" label.
            binding.rvFollowedAuthors.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            binding.rvFollowedAuthors.setAdapter(new SearchHorizontalAdapter(this.followedAuthorsItems, authorItem -> {
                OpenAssetUtils.openAsset(holder.itemView.getContext(), authorItem.id, authorItem.type, "liked_author");
            }));

        }

    }

    @Override
    public int getItemCount() {
        return this.differ.getCurrentList().size();
    }

    /**
     * Holds the view binding so onBindViewHolder can reach the card's views without lookups. The
     * other two holders work the same way.
     */
    public static class ForYouPreviewHolder extends RecyclerView.ViewHolder {

        public CardHeadlineWithPreviewBinding binding;

        public ForYouPreviewHolder(CardHeadlineWithPreviewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public static class ForYouNoPreviewHolder extends RecyclerView.ViewHolder {

        public CardHeadlineBinding binding;

        public ForYouNoPreviewHolder(CardHeadlineBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public static class FollowedAuthorsViewHolder extends RecyclerView.ViewHolder {

        public RowFollowedAuthorsBinding binding;

        public FollowedAuthorsViewHolder(RowFollowedAuthorsBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
