package com.callavia.android.feed.viewholders

import android.view.View
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.callavia.android.databinding.BlockLiveVideoBinding

/**
 * Shows the inline live player once the stream is ready and hides it when the stream fails, so a
 * dead stream leaves no black box in the feed.
 */
class LivePlayerListener(private val binding: BlockLiveVideoBinding) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) binding.playerLive.visibility = View.VISIBLE
    }

    override fun onPlayerError(error: PlaybackException) {
        binding.playerLive.visibility = View.GONE
    }
}
