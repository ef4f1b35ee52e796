/*
 * Shows a Card in a bottom sheet and lets the user share it or toggle its bookmark. create stores
 * the card and listener directly on a new instance and shows it. onCreateView themes the views
 * from Configuration, fills them from the card and wires close, share and bookmark. After a
 * bookmark toggle the icon is re-read from DbUtil and the listener is told.
 */
package com.callavia.android.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.databinding.DialogCardDetailsBinding;
import com.callavia.android.models.Card;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.DbUtil;
import com.callavia.android.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Bottom sheet with a card's details (title, source, date, description) and its share and
 * bookmark actions.
 */
public class CardDetailsBottomDialog extends BottomSheetDialogFragment {

    /**
     * These are set only by create and not kept in the arguments Bundle, so the sheet must be
     * opened through create.
     */
    private Card card;
    private BookmarkListener listener;

    /**
     * Lets the opener redraw its own bookmark icons after the sheet toggled the card's bookmark.
     */
    public interface BookmarkListener {
        void onBookmarkChanged();
    }

    public static void create(Card card, FragmentManager fm, BookmarkListener listener) {
        CardDetailsBottomDialog dialog = new CardDetailsBottomDialog();
        dialog.card = card;
        dialog.listener = listener;
        dialog.show(fm, "dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogCardDetailsBinding binding = DialogCardDetailsBinding.inflate(inflater, container, false);
        binding.getRoot().setBackgroundColor(Configuration.getBlockBackgroundColor());
        binding.tvTitle.setTextColor(Configuration.getBlockTextColor());
        binding.tvSource.setTextColor(Configuration.getBlockTextColor());
        binding.tvDate.setTextColor(Configuration.getBlockTextColor());
        binding.tvDescription.setTextColor(Configuration.getBlockTextColor());

        // A null title becomes empty text.
        binding.tvTitle.setText(card.title == null ? "" : card.title);
        if (card.source == null || card.source.isEmpty()) {
            binding.tvSource.setVisibility(View.GONE);
        } else {
            binding.tvSource.setText(card.source);
            // Even a source that is present follows the configured visibility.
            binding.tvSource.setVisibility(Configuration.getSourceVisibility());
        }
        // The pattern gives a short month name, a two-digit day and a four-digit year in the
        // device locale.
        binding.tvDate.setText(new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(card.getDate()));
        binding.tvDescription.setText(card.summary);
        Picasso.get().load(card.getImageUrl()).into(binding.ivThumb);

        binding.ivClose.setOnClickListener(v -> dismiss());
        binding.ivShare.setOnClickListener(v -> Utility.getInstance().shareArticle(card, requireContext()));
        binding.ivBookmark.setImageResource(DbUtil.isBookmarked(card.uuid) ? R.drawable.bookmark_fill : R.drawable.bookmark);
        binding.ivBookmark.setOnClickListener(v -> {
            DbUtil.toggleBookmark(card);
            // The icon is re-read from the database after the toggle instead of being flipped, so
            // it shows what was actually stored.
            binding.ivBookmark.setImageResource(DbUtil.isBookmarked(card.uuid) ? R.drawable.bookmark_fill : R.drawable.bookmark);
            // This is called on every toggle, so create must be given a non-null listener.
            listener.onBookmarkChanged();
        });
        return binding.getRoot();
    }

    @Override
    public int getTheme() {
        return R.style.AppBottomSheetDialogTheme;
    }
}
