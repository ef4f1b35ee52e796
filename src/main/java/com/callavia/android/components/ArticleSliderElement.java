/*
 * Fetches one asset by ID through APIService, parses it into an ArticleString with Gson, and then
 * builds a video, audio or image view depending on the article's type. A position of -1, the
 * default of the one-argument newInstance, marks standalone use: the image then carries a caption
 * that can be toggled. Any other position makes a tap open the asset. When the parent is an
 * ArticleSliderComponent, page 0 hands it the article on load and every page hands it the article
 * again on resume. Audio and video go through the shared AudioPlayer and VideoPlayer singletons;
 * the audio listener drives the play button, seek bar and notification. onPause pauses the shared
 * video player, and onDestroy releases both players.
 */
package com.callavia.android.components;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.callavia.android.R;
import com.callavia.android.activities.BaseActivity;
import com.callavia.android.databinding.ArticleSliderElementBinding;
import com.callavia.android.db.Prefs;
import com.callavia.android.dialogs.WebkitBottomDialog;
import com.callavia.android.mediaplayer.AudioNotification;
import com.callavia.android.mediaplayer.AudioPlayer;
import com.callavia.android.mediaplayer.VideoPlayer;
import com.callavia.android.models.ArticleString;
import com.callavia.android.models.Card;
import com.callavia.android.services.APIService;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.OpenAssetUtils;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ArticleSliderElement extends Fragment {
    private static final String ASSET_ID = "asset_id";
    private static final String POSITION = "position";
    private ArticleSliderElementBinding binding;
    /**
     * Stays null until a fetch succeeds; onResume checks for that before pushing it to the parent.
     */
    private ArticleString article;
    /**
     * -1 means standalone; pager pages get their index from newInstance.
     */
    int position = -1;

    public static ArticleSliderElement newInstance(String assetId, int position) {
        ArticleSliderElement articleSliderElement = new ArticleSliderElement();
        Bundle arguments = new Bundle();
        arguments.putString(ASSET_ID, assetId);
        arguments.putInt(POSITION, position);
        articleSliderElement.setArguments(arguments);
        return articleSliderElement;
    }

    public static ArticleSliderElement newInstance(String assetId) {
        return newInstance(assetId, -1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ArticleSliderElementBinding.inflate(inflater, container, false);
        // A missing asset ID falls back to an empty string, which is still sent as a request.
        loadArticle(getArguments().getString(ASSET_ID, ""));
        position = getArguments().getInt(POSITION);
        return binding.getRoot();
    }

    public void loadArticle(String id) {
        APIService.getArticle(id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The response can arrive after the fragment has been detached; returning here
                // keeps the later requireContext and requireActivity calls from throwing.
                if (getContext() == null)
                {
                    return;
                }
                // The registered adapter deserializes Spanned-typed fields, so the content can be
                // assigned straight to a TextView.
                Gson gson = new GsonBuilder().registerTypeAdapter(Spanned.class,
                        ArticleString.sContentDeserializer).create();
                article = gson.fromJson(String.valueOf(response), ArticleString.class);
                if (getParentFragment() != null &&
                        getParentFragment() instanceof ArticleSliderComponent) {
                    // Only page 0 sets the parent's text at load time, so the text matches the
                    // page shown first; the other pages update it from onResume.
                    if (position == 0) {
                        ((ArticleSliderComponent) getParentFragment()).setContent(article);
                    }
                }
                // Video and audio are matched first; any other type is treated as an image, in the
                // standalone or the pager form.
                if (article.type.equals("video")) {
                    setVideo();
                } else  if (article.type.equals("audio")) {
                    setAudio();
                } else {
                    if (position == -1) {
                        setSingleImage();
                    } else {
                        setImage();
                    }
                }
            }

            @Override
            public void onFailure(
                    int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failure is only logged, and the page keeps its inflated default layout.
                throwable.printStackTrace();
            }
        });
    }

    public void setImage() {
        binding.ivThumb.setVisibility(View.VISIBLE);
        // The default image shows while Picasso loads; with no preview URL the thumbnail stays as
        // the layout set it.
        if (article.preview_image != null && article.preview_image.url != null) {
            Picasso.get().load(article.preview_image.url).placeholder(R.drawable.default_image).into(
                    binding.ivThumb
            );
        }
        // The tap to open the asset is only installed for pages inside a pager.
        if (position != -1) {
            binding.getRoot().setOnClickListener(view -> {
                OpenAssetUtils.openAsset(requireContext(),  article.id, article.type, "embedded");
            });
        }
    }

    /**
     * Standalone image with caption: the info icon darkens the overlay and reveals the text and
     * byline, and tapping the image hides them again and restores the icon.
     */
    private void setSingleImage() {
        binding.ivThumb.setVisibility(View.VISIBLE);
        if (article.preview_image != null && article.preview_image.url != null) {
            Picasso.get().load(article.preview_image.url).placeholder(R.drawable.default_image).into(
                    binding.ivThumb
            );
        }
        binding.tvContent.setText(article.content);
        binding.tvByline.setText(article.byline);
        binding.ivInfo.setVisibility(View.VISIBLE);
        binding.ivInfo.setOnClickListener(view -> {
            binding.vPlaceholder.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black_transparent_35));
            binding.ivInfo.setVisibility(View.GONE);
            binding.tvContent.setVisibility(View.VISIBLE);
            binding.tvByline.setVisibility(View.VISIBLE);
        });
        binding.ivThumb.setOnClickListener(view -> {
            binding.vPlaceholder.setBackgroundColor(Color.TRANSPARENT);
            binding.ivInfo.setVisibility(View.VISIBLE);
            binding.tvContent.setVisibility(View.GONE);
            binding.tvByline.setVisibility(View.GONE);
        });
    }

    public void setVideo() {
        // YouTube videos show a thumbnail with a play icon and open article.url in a bottom dialog
        // when tapped. Any other video plays inline in videoView from a Card built out of the
        // article.
        if (article.getVideoType().equals("youtube")) {
            binding.ivThumb.setVisibility(View.VISIBLE);
            binding.videoView.setVisibility(View.GONE);
            if (article.preview_image != null && article.preview_image.url != null) {
                Picasso.get().load(article.preview_image.url).placeholder(R.drawable.default_image).into(
                        binding.ivThumb
                );
            }
            binding.ivPlay.setVisibility(View.VISIBLE);
            binding.getRoot().setOnClickListener(
                    view -> WebkitBottomDialog.create(article.url, getChildFragmentManager())
            );
        } else {
            binding.ivThumb.setVisibility(View.GONE);
            binding.ivPlay.setVisibility(View.GONE);
            binding.videoView.setVisibility(View.VISIBLE);
            Card card = new Card();
            card.title = article.title;
            card.resource_url = article.resource_url;
            card.uuid = article.id;
            card.summary = article.content.toString();
            card.keywords = "";
            card.pubDate = article.start_time;
            // The Card gets an empty thumbnail string when the article has no preview image.
            card.thumbnail = article.preview_image != null ? article.preview_image.url :
                    "";
            binding.videoView.setData(card, null);
        }
    }


    /**
     * Puts the audio controls in their idle state with a play icon, position 00:00 and an empty
     * length. onCompleted and onReleased call it again to reset the controls and re-arm the play
     * tap.
     */
    public void setAudio() {
        binding.ivThumb.setVisibility(View.GONE);
        binding.clAudio.setVisibility(View.VISIBLE);

        binding.clAudio.setBackgroundColor(Configuration.getEmbeddedBgColor());
        binding.tvAudioTitle.setText(article.title);
        binding.ivAudioPlay.setImageResource(R.drawable.ic_play);
        // Colors are inverted on the button: the icon takes the background color and its circle
        // takes the text color.
        binding.ivAudioPlay.setImageTintList(ColorStateList.valueOf(Configuration.getEmbeddedBgColor()));
        binding.ivAudioPlay.setBackgroundTintList(ColorStateList.valueOf(Configuration.getEmbeddedTextColor()));
        binding.tvPosition.setText("00:00");
        binding.tvLength.setText("");
        binding.tvAudioTitle.setTextColor(Configuration.getEmbeddedTextColor());
        binding.tvPosition.setTextColor(Configuration.getEmbeddedTextColor());
        binding.tvLength.setTextColor(Configuration.getEmbeddedTextColor());

        binding.seekBar.setProgress(0);
        binding.seekBar.setProgressTintList(ColorStateList.valueOf(Configuration.getEmbeddedTextColor()));
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags seek the player; the setProgress calls from onProgress
                    // report fromUser as false, so they do not seek back into the player.
                    AudioPlayer.INSTANCE.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        binding.ivAudioPlay.setOnClickListener(view -> {
            // Clearing the listener makes extra taps do nothing while the audio loads; onReady
            // installs the play/pause toggle.
            binding.ivAudioPlay.setOnClickListener(null);
            // The shared player is released before this article's card is loaded, which stops
            // whatever audio it was playing.
            AudioPlayer.INSTANCE.releasePlayer();
            setProgress(binding.ivAudioPlay);
            Card card = new Card();
            card.title = article.title;
            card.resource_url = article.resource_url;
            card.uuid = article.id;
            card.summary = article.content.toString();
            card.keywords = "";
            card.pubDate = article.start_time;
            AudioPlayer.INSTANCE.setAudioCard(card, requireContext());
            AudioPlayer.INSTANCE.addListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onStartedLoading() {
                    // do nothing
                }

                @Override
                public void onReady() {
                    AudioNotification.createNotification((BaseActivity) requireActivity(), true,
                            article.title);
                    // The spinner is swapped for the pause icon 100 ms later, after its animation
                    // is cleared.
                    binding.ivAudioPlay.postDelayed(() -> {
                        binding.ivAudioPlay.clearAnimation();
                        binding.ivAudioPlay.setImageResource(R.drawable.ic_pause);
                    }, 100);
                    binding.ivAudioPlay.setOnClickListener(
                            v -> AudioPlayer.INSTANCE.togglePlayer()
                    );
                    // The duration is in milliseconds, so the seek bar's max, the onProgress
                    // values and seekTo all work in milliseconds.
                    binding.tvLength.setText(formatMillis((int) AudioPlayer.INSTANCE.getDuration()));
                    binding.seekBar.setMax((int) AudioPlayer.INSTANCE.getDuration());
                }

                @Override
                public void onPaused() {
                    binding.ivAudioPlay.setImageResource(R.drawable.ic_play);
                    AudioNotification.createNotification((BaseActivity) requireActivity(), false,
                            "");
                }

                @Override
                public void onResumed() {
                    binding.ivAudioPlay.setImageResource(R.drawable.ic_pause);
                    AudioNotification.createNotification((BaseActivity) requireActivity(), true,
                            "");
                }

                @Override
                public void onCompleted() {
                    AudioNotification.dismissNotification(requireActivity());
                    // Completion removes the notification and returns the controls to the idle
                    // state set up by setAudio.
                    setAudio();
                }

                @Override
                public void onProgress(int progress) {
                    binding.seekBar.setProgress(progress);
                    binding.tvPosition.setText(formatMillis(progress));
                }

                @Override
                public void onReleased() {
                    setAudio();
                    AudioNotification.dismissNotification(requireActivity());
                }

                @Override
                public void onNotificationDismissed() {
                    if (getContext() != null) {
                        AudioNotification.dismissNotification(requireContext());
                    }
                }
            });
        });
    }

    /**
     * Shows a rotating loading icon on the given view until onReady clears the animation.
     */
    public void setProgress(AppCompatImageView imageView) {
        Animation anim = AnimationUtils.loadAnimation(requireContext(),
                R.anim.rotate_clockwise);
        anim.setRepeatMode(Animation.INFINITE);
        imageView.setImageResource(R.drawable.ic_circle_loading_icon);
        imageView.startAnimation(anim);
    }

    /**
     * The null check lets this run before onCreateView or after the view is gone without throwing.
     */
    public void updateTextSize() {
        if (binding != null) {
            binding.tvContent.setTextSize(Prefs.getTypedValue(),
                    Prefs.getFontValue(14));
            binding.tvByline.setTextSize(Prefs.getTypedValue(),
                    Prefs.getFontValue(10));
        }
    }

    /**
     * Formats as minutes:seconds, with seconds being the remainder after whole minutes; for
     * example, 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so "02:05". Zero or negative
     * input gives "00:00", and minutes above 99 print more than two digits.
     */
    private String formatMillis(int millis) {
        if (millis <= 0) {
            return "00:00";
        }
        return String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(millis)
                )
        );
    }


    @Override
    public void onPause() {
        // VideoPlayer is a shared instance, so pausing any page pauses whatever video it is
        // playing.
        VideoPlayer.INSTANCE.pauseVideo();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releasing both shared players here also stops playback that another page started.
        VideoPlayer.INSTANCE.releasePlayer();
        AudioPlayer.INSTANCE.releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Under FragmentStateAdapter only the current page is resumed, so this keeps the parent's
        // text in step with the page being shown; it is skipped until the article has loaded.
        if (article != null &&
                getParentFragment() != null &&
                getParentFragment() instanceof ArticleSliderComponent) {
            ((ArticleSliderComponent) getParentFragment()).setContent(article);
        }
    }
}
