/*
 * Shows bookmarks as horizontal slider cards, all with one layout; a bookmark without a preview
 * image gets a default drawable instead of a different card. Each bind restyles the card from
 * Configuration, sets the thumbnail and wires share, bookmark-toggle and open actions. The toggle
 * updates the database and rebinds the row, but the list itself is only read, so the caller must
 * refresh it if removed bookmarks should disappear.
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
import com.callavia.android.db.model.Bookmark;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.DbUtil;
import com.callavia.android.utilities.OpenAssetUtils;
import com.callavia.android.utilities.Utility;

import java.util.List;

/**
 * No getItemViewType override, so every row uses the single holder type built in
 * onCreateViewHolder.
 */
public class BookmarkHorizontalAdapter extends RecyclerView.Adapter<BookmarkHorizontalAdapter.BookmarkHolder> {

    private final List<Bookmark> bookmarks;

    public BookmarkHorizontalAdapter(List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    @Override
    public BookmarkHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        final CardHorizontalSliderBinding binding = CardHorizontalSliderBinding.inflate(inflater, viewGroup, false);

        return new BookmarkHolder(binding);
    }

    @Override
    public void onBindViewHolder(final BookmarkHolder bookmarkHolder, int position) {
        final Bookmark bookmark = bookmarks.get(position);
        final CardHorizontalSliderBinding binding = bookmarkHolder.binding;

        bookmarkHolder.itemView.setBackgroundTintList(ColorStateList.valueOf(Configuration.getBlockBackgroundColor()));

        // Same thumbnail shape helper as the vertical lists, called with false instead of true.
        binding.ivResourceUrl.setShapeAppearanceModel(Configuration.getThumbShapeAppearanceModel(bookmarkHolder.itemView.getContext(),
                false));

        binding.tvTitle.setText(bookmark.title != null ? bookmark.title : "");
        binding.tvTitle.setTextColor(Configuration.getBlockTextColor());

        // The slider layout has a badge and a source label that bookmarks never fill, so both are
        // hidden on every bind.
        binding.flagTextView.setVisibility(View.GONE);

        binding.tvSource.setVisibility(View.GONE);

        binding.playIconImageView.setBackgroundColor(Configuration.getBlockAccentColor());

        // Substring test on the content type; visibility is set in both branches so a reused card
        // doesn't keep a stale play icon.
        if (bookmark.contentType.contains("video")) {
            binding.playIconImageView.setVisibility(View.VISIBLE);
        } else {
            binding.playIconImageView.setVisibility(View.GONE);
        }

        // A null or empty previewUrl shows the bundled default_image at once; otherwise Picasso
        // loads the URL into the same view.
        if (bookmark.previewUrl == null || bookmark.previewUrl.isEmpty()) {
            binding.ivResourceUrl.setImageResource(R.drawable.default_image);
        } else {
            Picasso.get().load(bookmark.previewUrl).into(binding.ivResourceUrl);
        }

        binding.shareButton.setOnClickListener(view -> Utility.getInstance().shareArticle(bookmark, bookmarkHolder.itemView.getContext()));
        binding.shareButton.setImageTintList(ColorStateList.valueOf(Configuration.getBlockSecondaryColor()));

        binding.saveButton.setImageTintList(ColorStateList.valueOf(Configuration.getBlockSecondaryColor()));
        // The icon state is read from the database when the row is bound, not from membership in
        // this list.
        binding.saveButton.setImageResource(DbUtil.isBookmarked(bookmark.id)
                ? R.drawable.bookmark_fill
                : R.drawable.bookmark);
        // The position is taken when the click happens, so the rebind targets the right row even
        // after earlier items shifted.
        binding.saveButton.setOnClickListener(view -> {
            DbUtil.toggleBookmark(bookmark);
            notifyItemChanged(bookmarkHolder.getAbsoluteAdapterPosition());
        });

        // The whole card opens the asset with the "bookmarks" source label, the same label the
        // vertical bookmark list uses.
        bookmarkHolder.itemView.setOnClickListener(view -> OpenAssetUtils.openAsset(bookmarkHolder.itemView.getContext(),
                bookmark.id, bookmark.contentType, "bookmarks"));
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    public static class BookmarkHolder extends RecyclerView.ViewHolder {

        public CardHorizontalSliderBinding binding;

        public BookmarkHolder(CardHorizontalSliderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
