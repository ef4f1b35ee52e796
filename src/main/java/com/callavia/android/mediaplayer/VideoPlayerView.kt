/*
 * Shows a card's thumbnail with a play button and passes playback to the shared VideoPlayer object
 * when either is tapped. setData loads the thumbnail and wires the click handlers. playVideo hides
 * the overlay, gives the card and the inline video view to VideoPlayer, and registers a listener
 * that toggles the overlay on pause, resume and release. The full screen button moves
 * VideoPlayer.player into a dialog and reattaches it here when the dialog closes.
 */
package com.callavia.android.mediaplayer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.databinding.VideoPlayerViewBinding
import com.callavia.android.dialogs.DialogFullScreenVideo
import com.callavia.android.models.Card
import com.callavia.android.utilities.activity

class VideoPlayerView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    val binding = VideoPlayerViewBinding.bind(inflate(context, R.layout.video_player_view, this))

    /**
     * Lets the caller block playback: when canProceed returns false, taps on the thumbnail or play
     * icon do nothing.
     */
    interface ClickInterceptor {
        fun canProceed(): Boolean
    }

    fun setData(card: Card, interceptor: ClickInterceptor? = null) {
        if (card.thumbnail.isNullOrEmpty().not()) {
            Picasso.get()
                    .load(card.thumbnail)
                    .into(binding.ivThumbnail)
        }
        // playVideo hides the play icon, so binding a card shows it again.
        binding.ivPlay.visibility = View.VISIBLE

        binding.ivThumbnail.setOnClickListener {
            if (interceptor == null || interceptor.canProceed()) {
                playVideo(card)
            }
        }
        binding.ivPlay.setOnClickListener {
            if (interceptor == null || interceptor.canProceed()) {
                playVideo(card)
            }
        }
        binding.ivFullScreen.setOnClickListener {
            // The inline view lets go of the player before the dialog takes it; the dialog's close
            // callback restores it.
            binding.videoView.player = null
            DialogFullScreenVideo.newInstance(
                activity().supportFragmentManager,
                VideoPlayer.player!!
            ) {
                // Reattach the player once the full screen dialog is closed
                binding.videoView.player = VideoPlayer.player
            }
        }
    }

    private fun playVideo(card: Card) {
        binding.ivPlay.visibility = View.GONE
        binding.ivThumbnail.visibility = View.GONE
        VideoPlayer.setCard(card, binding.videoView)
        VideoPlayer.addListener(object : VideoPlayer.PlayerListener {
            override fun onPaused() {
                binding.ivFullScreen.visibility = View.GONE
            }

            override fun onResumed() {
                binding.ivFullScreen.visibility = View.VISIBLE
            }

            // Restores the thumbnail and play icon so a later tap starts playback again.
            override fun onReleased() {
                binding.ivPlay.visibility = View.VISIBLE
                binding.ivThumbnail.visibility = View.VISIBLE
                binding.ivFullScreen.visibility = View.GONE
            }
        })
    }
}
