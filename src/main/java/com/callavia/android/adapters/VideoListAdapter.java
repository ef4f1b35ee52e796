/*
 * Lists video cards with a thumbnail, title, source, date and flag, plus share and bookmark
 * buttons, and marks the card whose uuid matches selectedId with a playing-now overlay. Selection
 * changes only through setSelectedPosition, which rebinds every row. Row taps and bookmark taps go
 * to the listener, and share goes through Utility for the card. The card list is held as passed
 * in.
 */
package com.callavia.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.databinding.ItemVideoBinding;
import com.callavia.android.models.Card;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.DbUtil;
import com.callavia.android.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoListHolder> {
    private List<Card> cards;
    private VideoListListener listener;
    /**
     * uuid of the card shown as playing, compared with each card's uuid on bind.
     */
    private String selectedId = "";

    public VideoListAdapter(List<Card> cards, VideoListListener listener) {
        this.cards = cards;
        this.listener = listener;
    }


    @Override
    public VideoListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemVideoBinding binding = ItemVideoBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new VideoListHolder(binding);
    }

    @Override
    public void onBindViewHolder(VideoListHolder holder, int position) {
        Card card = cards.get(position);
        holder.binding.tvTitle.setText(card.title == null ? "" : card.title);
        // The source shows only when it is non-empty, and then with whatever visibility
        // Configuration returns.
        if (card.source != null && !card.source.isEmpty()) {
            holder.binding.tvSource.setText(card.source);
            holder.binding.tvSource.setVisibility(Configuration.getSourceVisibility());
        } else {
            holder.binding.tvSource.setVisibility(View.GONE);
        }
        // Month abbreviation, two-digit day and four-digit year in the device locale; the
        // formatter is built anew on each bind.
        SimpleDateFormat timeFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        holder.binding.tvDate.setText(timeFormat.format(card.getDate()));
        Picasso.get().load(card.getImageUrl()).into(holder.binding.ivThumbnail);
        // equals is called on the non-null field, so a card whose uuid is null compares false
        // instead of throwing.
        if (selectedId.equals(card.uuid)) {
            holder.binding.clPlayingNow.setVisibility(View.VISIBLE);
        } else {
            holder.binding.clPlayingNow.setVisibility(View.GONE);
        }
        // A non-empty flags string is shown as a label coloured by getFlagColor; otherwise the
        // label is hidden so a recycled row does not keep it.
        if (card.flags != null && !card.flags.equals("")) {
            holder.binding.tvFlag.setVisibility(View.VISIBLE);
            holder.binding.tvFlag.setBackgroundColor(Utility.getInstance().getFlagColor(card.flags));
            holder.binding.tvFlag.setText(card.flags);
        } else {
            holder.binding.tvFlag.setVisibility(View.GONE);
        }
        holder.binding.ivShare.setOnClickListener(v -> Utility.getInstance().shareArticle(card, holder.itemView.getContext()));
        // The icon is read from DbUtil at bind time, and the listener decides what a tap does, so
        // the icon changes only when this row is bound again.
        holder.binding.ivBookmark.setImageResource(DbUtil.isBookmarked(card.uuid) ? R.drawable.bookmark_fill : R.drawable.bookmark);
        holder.binding.ivBookmark.setOnClickListener(v -> listener.onBookmark(card));
        holder.itemView.setOnClickListener(v -> listener.onSelected(card));
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Rebinds the whole list because the previously selected row's position is not tracked. card
     * must be non-null; a null uuid selects no row.
     */
    public void setSelectedPosition(Card card) {
        selectedId = card.uuid == null ? "" : card.uuid;
        notifyDataSetChanged();
    }

    public interface VideoListListener {
        void onSelected(Card card);

        void onBookmark(Card card);
    }

    public static class VideoListHolder extends RecyclerView.ViewHolder {
        ItemVideoBinding binding;

        public VideoListHolder(@NonNull ItemVideoBinding itemBinding) {
            super(itemBinding.getRoot());
            binding = itemBinding;
        }

    }
}
