/*
 * Shows saved bookmarks as cards, choosing per row between a card with a preview image and a plain
 * one, depending on whether previewUrl is set. It follows the same create and bind flow as the
 * history list, but the flag badge and source label are always hidden because only title, date,
 * preview and content type are used. The bookmark button toggles the saved state through DbUtil
 * and rebinds the row. The list itself is never changed here, so an un-bookmarked entry stays
 * visible with an outline icon until the caller reloads the list.
 */
package com.callavia.android.adapters;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.databinding.CardHeadlineBinding;
import com.callavia.android.databinding.CardHeadlineWithPreviewBinding;
import com.callavia.android.db.model.Bookmark;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.DbUtil;
import com.callavia.android.utilities.OpenAssetUtils;
import com.callavia.android.utilities.Utility;

import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder; changing one
     * without the others breaks the holder casts.
     */
    private static final int TYPE_PREVIEW = 1;
    private static final int TYPE_NO_PREVIEW = 2;
    /**
     * Read-only view of the caller's list; size and order come straight from it.
     */
    private final List<Bookmark> bookmarks;

    public BookmarkAdapter(List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // Anything that is not TYPE_PREVIEW gets the plain card, matching the else branch of
        // getItemViewType.
        if (viewType == TYPE_PREVIEW) {
            final CardHeadlineWithPreviewBinding binding = CardHeadlineWithPreviewBinding.inflate(inflater, viewGroup, false);
            return new BookmarkPreviewHolder(binding);
        } else {
            final CardHeadlineBinding binding = CardHeadlineBinding.inflate(inflater, viewGroup, false);
            return new BookmarkNoPreviewHolder(binding);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Bookmark bookmark = bookmarks.get(position);

        // The cast below holds because the holder was built from this same view type in
        // onCreateViewHolder.
        if (holder.getItemViewType() == TYPE_PREVIEW) {
            final CardHeadlineWithPreviewBinding binding = ((BookmarkPreviewHolder) holder).binding;

            // Tint, shape and colours are reapplied on every bind since holders are reused across
            // rows.
            holder.itemView.setBackgroundTintList(ColorStateList.valueOf(Configuration.getBlockBackgroundColor()));
            binding.imageView.setShapeAppearanceModel(Configuration.getThumbShapeAppearanceModel(holder.itemView.getContext(),
                    true));

            binding.titleTextView.setText(bookmark.title != null ? bookmark.title : "");
            binding.titleTextView.setTextColor(Configuration.getBlockTextColor());

            // The badge and the source label are hidden explicitly here because the shared layout
            // has them, even though bookmarks have neither.
            binding.flagTextView.setVisibility(View.GONE);

            binding.sourceTextView.setVisibility(View.GONE);

            binding.dateTextView.setText(bookmark.getTimeStamp());
            binding.dateTextView.setTextColor(Configuration.getBlockTextColor());

            binding.playIconImageView.setBackgroundColor(Configuration.getBlockAccentColor());

            // Any content type containing "video" shows the play overlay, and the visibility is
            // reset in the else branch so recycled cards don't keep it.
            if (bookmark.contentType.contains("video")) {
                binding.playIconImageView.setVisibility(View.VISIBLE);
            } else {
                binding.playIconImageView.setVisibility(View.GONE);
            }

            // previewUrl is non-empty on this path, because that is the only case in which
            // getItemViewType returns TYPE_PREVIEW.
            Picasso.get().load(bookmark.previewUrl).into(binding.imageView);

            binding.shareButton.setOnClickListener(view -> Utility.getInstance().shareArticle(bookmark, holder.itemView.getContext()));
            binding.shareButton.setImageTintList(ColorStateList.valueOf(Configuration.getBlockSecondaryColor()));

            binding.saveButton.setImageTintList(ColorStateList.valueOf(Configuration.getBlockSecondaryColor()));
            // The icon shows the database state at bind time, which can differ from simply being
            // in this list once the user has toggled it.
            binding.saveButton.setImageResource(DbUtil.isBookmarked(bookmark.id)
                    ? R.drawable.bookmark_fill
                    : R.drawable.bookmark);
            // After the toggle, the row is rebound at its current position, read at click time, so
            // the icon switches between filled and outline while the item stays in the list.
            binding.saveButton.setOnClickListener(view -> {
                DbUtil.toggleBookmark(bookmark);
                notifyItemChanged(holder.getAbsoluteAdapterPosition());
            });
        } else if (holder.getItemViewType() == TYPE_NO_PREVIEW) {
            // The plain card is bound without image or play icon; title, date, buttons and the
            // hidden badge and source follow the same rules as above.
            final CardHeadlineBinding binding = ((BookmarkNoPreviewHolder) holder).binding;

            holder.itemView.setBackgroundTintList(ColorStateList.valueOf(Configuration.getBlockBackgroundColor()));

            binding.titleTextView.setText(bookmark.title != null ? bookmark.title : "");
            binding.titleTextView.setTextColor(Configuration.getBlockTextColor());

            binding.flagTextView.setVisibility(View.GONE);

            binding.dateTextView.setText(bookmark.getTimeStamp());
            binding.dateTextView.setTextColor(Configuration.getBlockTextColor());

            binding.sourceTextView.setVisibility(View.GONE);

            binding.shareButton.setOnClickListener(view -> Utility.getInstance().shareArticle(bookmark, holder.itemView.getContext()));
            binding.shareButton.setImageTintList(ColorStateList.valueOf(Configuration.getBlockSecondaryColor()));

            binding.saveButton.setImageTintList(ColorStateList.valueOf(Configuration.getBlockSecondaryColor()));
            binding.saveButton.setImageResource(DbUtil.isBookmarked(bookmark.id)
                    ? R.drawable.bookmark_fill
                    : R.drawable.bookmark);
            binding.saveButton.setOnClickListener(view -> {
                DbUtil.toggleBookmark(bookmark);
                notifyItemChanged(holder.getAbsoluteAdapterPosition());
            });
        }

        // Both card types open the bookmarked asset by id and content type, tagged "bookmarks" as
        // the source.
        holder.itemView.setOnClickListener(view -> OpenAssetUtils.openAsset(holder.itemView.getContext(), bookmark.id,
                bookmark.contentType, "bookmarks"));
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    /**
     * Null and empty previewUrl are treated alike: either gives TYPE_NO_PREVIEW (2), and any other
     * value gives TYPE_PREVIEW (1).
     */
    @Override
    public int getItemViewType(int position) {
        final Bookmark bookmark = bookmarks.get(position);

        if (bookmark.previewUrl == null || bookmark.previewUrl.isEmpty()) {
            return TYPE_NO_PREVIEW;
        } else {
            return TYPE_PREVIEW;
        }
    }

    /**
     * Holder for the card with a preview image; the binding is kept so views are reached without
     * lookups.
     */
    public static class BookmarkPreviewHolder extends RecyclerView.ViewHolder {

        public CardHeadlineWithPreviewBinding binding;

        public BookmarkPreviewHolder(CardHeadlineWithPreviewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Holder for the plain card, paired with TYPE_NO_PREVIEW.
     */
    public static class BookmarkNoPreviewHolder extends RecyclerView.ViewHolder {

        public CardHeadlineBinding binding;

        public BookmarkNoPreviewHolder(CardHeadlineBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
