/*
 * Shows the user's reading history as cards, using one of two layouts per row depending on whether
 * the entry has a thumbnail. getItemViewType picks the layout, onCreateViewHolder inflates the
 * matching binding inside its holder, and onBindViewHolder casts the holder back and fills the
 * views, taking colours and shapes from Configuration. The bookmark button writes through DbUtil
 * and then rebinds its own row, so the icon re-reads the stored state. Tapping a row opens the
 * asset, tagged with the "reading_history" source label.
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
import com.callavia.android.db.model.ArticleHistory;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.DbUtil;
import com.callavia.android.utilities.OpenAssetUtils;
import com.callavia.android.utilities.Utility;

import java.util.List;

public class ArticleHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and checked again when creating and binding
     * holders, so the three methods must agree on these values.
     */
    private static final int TYPE_PREVIEW = 1;
    private static final int TYPE_NO_PREVIEW = 2;
    /**
     * Held by reference and only read, so the caller must notify the adapter itself if it changes
     * this list.
     */
    private final List<ArticleHistory> articles;

    public ArticleHistoryAdapter(List<ArticleHistory> articles) {
        this.articles = articles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // Any view type other than TYPE_PREVIEW falls through to the plain card, so only the
        // thumbnail case needs a check here.
        if (viewType == TYPE_PREVIEW) {
            final CardHeadlineWithPreviewBinding binding = CardHeadlineWithPreviewBinding.inflate(inflater, viewGroup, false);
            return new HistoryPreviewHolder(binding);
        } else {
            final CardHeadlineBinding binding = CardHeadlineBinding.inflate(inflater, viewGroup, false);
            return new HistoryNoPreviewHolder(binding);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ArticleHistory articleHistory = articles.get(position);

        // The cast below is valid because onCreateViewHolder built a HistoryPreviewHolder for
        // exactly this view type.
        if (holder.getItemViewType() == TYPE_PREVIEW) {
            final CardHeadlineWithPreviewBinding binding = ((HistoryPreviewHolder) holder).binding;

            // Recycled holders keep old tints, so every styled property is set again on each bind
            // rather than once at creation.
            holder.itemView.setBackgroundTintList(ColorStateList.valueOf(Configuration.getBlockBackgroundColor()));
            binding.imageView.setShapeAppearanceModel(Configuration.getThumbShapeAppearanceModel(holder.itemView.getContext(),
                    true));

            // A null title becomes an empty string so a recycled card never keeps the previous
            // entry's title.
            binding.titleTextView.setText(articleHistory.title != null ? articleHistory.title : "");
            binding.titleTextView.setTextColor(Configuration.getBlockTextColor());

            // Null or empty flags hide the badge; otherwise the badge colour comes from the flag
            // text and the text is upper-cased, so "live" shows as "LIVE".
            if (articleHistory.flags != null && !articleHistory.flags.isEmpty()) {
                binding.flagTextView.setVisibility(View.VISIBLE);
                binding.flagTextView.setBackgroundColor(Utility.getInstance().getFlagColor(articleHistory.flags));
                binding.flagTextView.setText(articleHistory.flags.toUpperCase());
            } else {
                binding.flagTextView.setVisibility(View.GONE);
            }
            // A null source always hides the label; a non-null one still gets its visibility from
            // Configuration, so it can be hidden by configuration too.
            if (articleHistory.source == null) {
                binding.sourceTextView.setVisibility(View.GONE);
            } else {
                binding.sourceTextView.setVisibility(Configuration.getSourceVisibility());
                binding.sourceTextView.setText(articleHistory.source);
                binding.sourceTextView.setTextColor(Configuration.getBlockTextColor());
            }

            binding.dateTextView.setText(articleHistory.getTimeStamp());
            binding.dateTextView.setTextColor(Configuration.getBlockTextColor());

            binding.playIconImageView.setBackgroundColor(Configuration.getBlockAccentColor());

            // Substring match, so any asset type containing "video", such as "video_clip", shows
            // the play overlay.
            if (articleHistory.assetType.contains("video")) {
                binding.playIconImageView.setVisibility(View.VISIBLE);
            } else {
                binding.playIconImageView.setVisibility(View.GONE);
            }

            // The thumbnail is non-empty on this path, because getItemViewType only returns
            // TYPE_PREVIEW when it is.
            Picasso.get().load(articleHistory.thumbnail).into(binding.imageView);

            binding.shareButton.setOnClickListener(view -> Utility.getInstance().shareArticle(articleHistory, holder.itemView.getContext()));
            binding.shareButton.setImageTintList(ColorStateList.valueOf(Configuration.getBlockSecondaryColor()));

            binding.saveButton.setImageTintList(ColorStateList.valueOf(Configuration.getBlockSecondaryColor()));
            // The filled or outline icon reflects the bookmark state in the database at bind time;
            // it is only refreshed when this row is rebound.
            binding.saveButton.setImageResource(DbUtil.isBookmarked(articleHistory.id)
                    ? R.drawable.bookmark_fill
                    : R.drawable.bookmark);
            // Toggling flips the stored state, and notifyItemChanged makes onBindViewHolder run
            // again for this row so the icon changes. The position is read at click time rather
            // than captured, so it still points at the right row if items have moved since
            // binding.
            binding.saveButton.setOnClickListener(view -> {
                DbUtil.toggleBookmark(articleHistory);
                notifyItemChanged(holder.getAbsoluteAdapterPosition());
            });
        } else if (holder.getItemViewType() == TYPE_NO_PREVIEW) {
            final CardHeadlineBinding binding = ((HistoryNoPreviewHolder) holder).binding;

            holder.itemView.setBackgroundTintList(ColorStateList.valueOf(Configuration.getBlockBackgroundColor()));

            binding.titleTextView.setText(articleHistory.title != null ? articleHistory.title : "");
            binding.titleTextView.setTextColor(Configuration.getBlockTextColor());

            if (articleHistory.flags != null && !articleHistory.flags.isEmpty()) {
                binding.flagTextView.setVisibility(View.VISIBLE);
                binding.flagTextView.setBackgroundColor(Utility.getInstance().getFlagColor(articleHistory.flags));
                binding.flagTextView.setText(articleHistory.flags.toUpperCase());
            } else {
                binding.flagTextView.setVisibility(View.GONE);
            }

            binding.dateTextView.setText(articleHistory.getTimeStamp());
            binding.dateTextView.setTextColor(Configuration.getBlockTextColor());

            if (articleHistory.source == null) {
                binding.sourceTextView.setVisibility(View.GONE);
            } else {
                binding.sourceTextView.setVisibility(Configuration.getSourceVisibility());
                binding.sourceTextView.setText(articleHistory.source);
                binding.sourceTextView.setTextColor(Configuration.getBlockTextColor());
            }

            binding.shareButton.setOnClickListener(view -> Utility.getInstance().shareArticle(articleHistory, holder.itemView.getContext()));
            binding.shareButton.setImageTintList(ColorStateList.valueOf(Configuration.getBlockSecondaryColor()));

            binding.saveButton.setImageTintList(ColorStateList.valueOf(Configuration.getBlockSecondaryColor()));
            binding.saveButton.setImageResource(DbUtil.isBookmarked(articleHistory.id)
                    ? R.drawable.bookmark_fill
                    : R.drawable.bookmark);
            binding.saveButton.setOnClickListener(view -> {
                DbUtil.toggleBookmark(articleHistory);
                notifyItemChanged(holder.getAbsoluteAdapterPosition());
            });
        }

        // Set once after both branches, so tapping anywhere on either card type opens the asset by
        // id and type.
        holder.itemView.setOnClickListener(view -> OpenAssetUtils.openAsset(holder.itemView.getContext(), articleHistory.id,
                articleHistory.assetType, "reading_history"));
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public int getItemViewType(int position) {
        final ArticleHistory article = articles.get(position);

        if (article.thumbnail == null || article.thumbnail.isEmpty()) {
            return TYPE_NO_PREVIEW;
        } else {
            return TYPE_PREVIEW;
        }
    }

    /**
     * Keeps the preview-card binding so onBindViewHolder can reach its views without looking them
     * up again.
     */
    public static class HistoryPreviewHolder extends RecyclerView.ViewHolder {

        public CardHeadlineWithPreviewBinding binding;

        public HistoryPreviewHolder(CardHeadlineWithPreviewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Counterpart holder for the card without a thumbnail, used for TYPE_NO_PREVIEW rows.
     */
    public static class HistoryNoPreviewHolder extends RecyclerView.ViewHolder {

        public CardHeadlineBinding binding;

        public HistoryNoPreviewHolder(CardHeadlineBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
