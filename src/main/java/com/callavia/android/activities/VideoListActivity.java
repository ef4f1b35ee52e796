/*
 * Plays the videos of one block as a list. newInstance stores the block and start position in
 * static fields, and onCreate copies the block's assets into a mutable list that VideoListAdapter
 * shows. setVideo is the one path for showing a card: it checks the paywall, fills the title,
 * source, description, flags and date, marks the row and bookmark icon, and hands the card to the
 * shared VideoPlayer. The player's completion and error callbacks call playNextVideo to move down
 * the list. Repeat restores the original order, shuffle randomizes it, and both restart from the
 * first card.
 */
package com.callavia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.callavia.android.R;
import com.callavia.android.adapters.VideoListAdapter;
import com.callavia.android.databinding.ActivityVideoListBinding;
import com.callavia.android.dialogs.CardDetailsBottomDialog;
import com.callavia.android.dialogs.DialogFullScreenVideo;
import com.callavia.android.global.AppConfiguration;
import com.callavia.android.mediaplayer.VideoPlayer;
import com.callavia.android.models.Block;
import com.callavia.android.models.Card;
import com.callavia.android.utilities.AccessControl;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.DbUtil;
import com.callavia.android.utilities.Paywall;
import com.callavia.android.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class VideoListActivity extends BaseActivity {
    /**
     * Static, so every instance of this activity shares them, and a later newInstance call
     * replaces them; position must be a valid index into block.assets.
     */
    private static Block block;
    private static int position;
    private ActivityVideoListBinding binding;
    private List<Card> cards;
    private Card cardSelected;
    private VideoListAdapter adapter;
    private LinearLayoutManager manager;
    /**
     * Counts the cards that passed the paywall since the last ad request, and is reset to 0 when
     * an ad is requested.
     */
    private int videoCount = 0;

    /**
     * The data travels through the static fields, not intent extras, so they are set before
     * startActivity and onCreate reads them.
     */
    public static void newInstance(Context context, Block block, int position) {
        VideoListActivity.block = block;
        VideoListActivity.position = position;
        Intent intent = new Intent(context, VideoListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The block lives only in this process: an activity the system recreates after the
        // process was killed has none to play, so it closes.
        if (block == null) {
            finish();
            return;
        }

        binding = ActivityVideoListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupView();

        // A copy, so shuffling reorders only this list and repeat can still rebuild the original
        // order from block.assets.
        cards = new ArrayList<>(block.assets);
        manager = new LinearLayoutManager(this);
        binding.rvVideos.setLayoutManager(manager);
        adapter = new VideoListAdapter(cards, new VideoListAdapter.VideoListListener() {
            @Override
            public void onBookmark(Card model) {
                DbUtil.toggleBookmark(model);
                updateBookmark(model);
            }

            @Override
            public void onSelected(Card model) {
                setVideo(model);
            }
        });
        binding.rvVideos.setAdapter(adapter);

        binding.ivRepeat.setOnClickListener(v -> {
            // Repeat rebuilds the list in its original order; if the first card is paywalled,
            // setVideo returns early and the current card stays selected.
            cards.clear();
            cards.addAll(block.assets);
            adapter.notifyDataSetChanged();
            setVideo(cards.get(0));
        });

        binding.ivShuffle.setOnClickListener(v -> {
            Collections.shuffle(cards);
            adapter.notifyDataSetChanged();
            setVideo(cards.get(0));
        });

        setVideo(cards.get(position));

        binding.ivFullScreen.setOnClickListener(view -> {
            // The dialog's view takes the player's picture; on dismiss the list's view takes it back.
            DialogFullScreenVideo.Companion.newInstance(getSupportFragmentManager(), VideoPlayer.INSTANCE.getExoPlayer(), () -> {
                // Clearing the player first makes the next call a real change, so the list's view
                // binds to the same player object again.
                binding.videoView.setPlayer(null);
                binding.videoView.setPlayer(VideoPlayer.INSTANCE.getExoPlayer());
                return null;
            });
        });
    }

    private void setupView() {
        if (getSupportActionBar() != null) {
            setupBackBar(R.layout.actionbar).findViewById(R.id.ivAction).setVisibility(View.GONE);
        }
    }

    /**
     * Returns before touching cardSelected or videoCount when the paywall blocks the card, so a
     * blocked card never counts toward the ad interval.
     */
    private void setVideo(Card card) {
        if (shouldShowPaywall(card)) return;
        cardSelected = card;
        videoCount++;

        binding.tvTitle.setText(card.title == null ? "" : card.title);

        if (card.source == null || card.source.isEmpty()) {
            binding.tvSource.setVisibility(View.GONE);
        } else {
            binding.tvSource.setText(card.source);
            binding.tvSource.setVisibility(Configuration.getSourceVisibility());
        }

        if (card.summary == null || card.summary.isEmpty()) {
            binding.clDescription.setVisibility(View.GONE);
        } else {
            binding.tvDescription.setText(card.summary);
            binding.clDescription.setVisibility(View.VISIBLE);
            binding.clDescription.setOnClickListener(v -> {
                CardDetailsBottomDialog.create(card, getSupportFragmentManager(), () -> updateBookmark(card));
            });
        }

        if (card.flags == null || card.flags.isEmpty()) {
            binding.tvFlags.setVisibility(View.GONE);
        } else {
            binding.tvFlags.setVisibility(View.VISIBLE);
            binding.tvFlags.setText(card.flags);
        }

        // Gives the abbreviated month, a two-digit day and a four-digit year, with the month name
        // in the device's locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        binding.tvDate.setText(sdf.format(card.getDate()));

        binding.ivShare.setOnClickListener(v -> {
            Utility.getInstance().shareArticle(card, VideoListActivity.this);
        });

        binding.ivBookmark.setOnClickListener(v -> {
            DbUtil.toggleBookmark(card);
            updateBookmark(card);
        });

        adapter.setSelectedPosition(card);
        updateBookmark(card);
        // Scrolls the selected row to 100 pixels below the top of the list.
        manager.scrollToPositionWithOffset(cards.indexOf(card), 100);

        // An ad is played once more videos than the configured interval have been started
        boolean showAd = videoCount > AppConfiguration.INSTANCE.getVideoAdInterval() && !block.getVideoAdUnit().isEmpty();
        // With an interval of 3, the first three playable cards get no ad, the fourth gets one,
        // and the count restarts at 0; if the block has no video ad unit, the count keeps growing
        // and is never reset.
        if (showAd) videoCount = 0;

        VideoPlayer.INSTANCE.setCard(cardSelected, binding.videoView, showAd);

        // Completion and error both go to playNextVideo, so a failed video is skipped after its
        // message is shown; the toast goes through runOnUiThread because the callback may not
        // arrive on the UI thread.
        VideoPlayer.INSTANCE.addListener(new VideoPlayer.PlayerListener() {
            @Override
            public void onReady() {

            }

            @Override
            public void onError(Exception exception) {
                VideoListActivity.this.runOnUiThread(() -> {
                    Toast.makeText(VideoListActivity.this, exception.getLocalizedMessage(),
                            Toast.LENGTH_SHORT).show();
                });
                playNextVideo();
            }

            @Override
            public void onPaused() {

            }

            @Override
            public void onResumed() {

            }

            @Override
            public void onCompleted() {
                playNextVideo();
            }

            @Override
            public void onReleased() {

            }
        });
    }

    /**
     * The header icon changes only when the toggled card is the one playing, but the card's row is
     * redrawn in every case.
     */
    private void updateBookmark(Card model) {
        if (cardSelected != null && Objects.equals(model.uuid, cardSelected.uuid)) {
            binding.ivBookmark.setImageResource(DbUtil.isBookmarked(model.uuid) ? R.drawable.bookmark_fill
                    : R.drawable.bookmark);
        }
        adapter.notifyItemChanged(cards.indexOf(model));
    }

    /**
     * Stops at the last card: with 5 cards, index 4 returns, while index 3 plays the card at index
     * 4.
     */
    private void playNextVideo() {
        int index = cards.indexOf(cardSelected);
        if (index > cards.size() - 2) return;
        setVideo(cards.get(index + 1));
    }

    /**
     * A denied card gets the paywall overlay and returns true; an allowed card with a non-empty
     * meter message gets that message and returns false.
     */
    private boolean shouldShowPaywall(Card card) {
        AccessControl.Result result = AccessControl.verifyCard(card);
        if (!result.getAccess())
            Paywall.showPaywall(binding.clRestricted.clRestricted, result, card.uuid, true);
        else if (result.getMessage() != null && !result.getMessage().first.isEmpty())
            Paywall.showMeterMessage(binding.clRestricted.clRestricted, result);
        return !result.getAccess();
    }

    @Override
    public void onPause() {
        VideoPlayer.INSTANCE.pauseVideo();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // VideoPlayer is a shared instance that outlives this activity, so the activity releases
        // it here.
        VideoPlayer.INSTANCE.releasePlayer();
        super.onDestroy();
    }
}
