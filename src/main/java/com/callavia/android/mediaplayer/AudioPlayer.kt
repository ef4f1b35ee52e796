/*
 * Plays one audio card at a time through a single ExoPlayer held in this object, and reports its
 * state to registered PlayerListener callbacks and to Segment, Google and Firebase analytics.
 * setAudioCard releases any previous audio and video player, builds and prepares a new one, and
 * starts a main-thread coroutine that calls trackAudio every 200 ms to emit progress and one-time
 * milestone events. Pausing cancels that polling, resuming starts a new poll, and releasePlayer
 * tears everything down. releasePlayer also empties the listener list, so listeners must be added
 * after setAudioCard.
 */
package com.callavia.android.mediaplayer

import android.content.Context
import android.os.Bundle

import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.segment.analytics.kotlin.core.compat.Builders
import com.callavia.android.models.Card
import com.callavia.android.utilities.AnalyticsCollector
import com.callavia.android.utilities.Utility

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

object AudioPlayer {
    internal var player: ExoPlayer? = null
    internal var card: Card? = null
    /**
     * Last computed percentage, compared with the new one in trackAudio so that each milestone
     * fires only on the poll that first crosses it.
     */
    private var playerProgress: Int = 0
    /**
     * The polling coroutine, cancelled on pause and on release.
     */
    private var tracker: Job? = null
    internal val listeners = mutableListOf<PlayerListener>()

    fun getDuration(): Long {
        // ExoPlayer reports an unknown duration as a negative constant, so callers can see that
        // before the media is prepared; 0 means only that no player exists.
        return player?.duration ?: 0
    }

    fun isPlaying(): Boolean {
        return player?.isPlaying ?: false
    }

    fun setAudioCard(card: Card, context: Context) {
        // This also clears the card and the listeners, so anything registered before this call is
        // dropped.
        releasePlayer()
        VideoPlayer.releasePlayer()
        this.card = card
        // Dispatchers.Main posts the coroutine, so when this runs on the main thread, the loop's
        // first check comes after the player below is assigned.
        tracker = GlobalScope.launch(Dispatchers.Main) {
            // Poll playback progress while a player exists
            while (player != null) {
                trackAudio()
            }
        }
        try {
            player = ExoPlayer.Builder(context).build().apply {
                // Playback begins on its own as soon as prepare has buffered enough.
                playWhenReady = true
            }
            // The MIME type is fixed to WAV for every card.
            val mediaItem = MediaItem.Builder()
                .setUri(card.resource_url)
                .setMimeType(MimeTypes.AUDIO_WAV)
                .build()
            player?.setMediaItem(mediaItem)
            player?.prepare()

            AnalyticsCollector.sendSegmentEvent("Audio Playback Started", getProperties())

            listeners.forEach {
                it.onStartedLoading()
            }

            player?.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    super.onPlaybackStateChanged(playbackState)

                    // STATE_READY is reported again after seeks and rebuffering, so these ready
                    // callbacks and start events can fire more than once per card.
                    if (playbackState == Player.STATE_READY) {
                        listeners.forEach { it.onReady() }
                        AnalyticsCollector.sendSegmentEvent("Audio Content Started", getProperties())
                        AnalyticsCollector.sendGoogleEvent("audio", "audio_playing", card.title)
                        sendAudioFirebaseEvent(0)
                    } else if (playbackState == Player.STATE_ENDED) {
                        // A copy: after the last card a listener releases the player, which clears the list.
                        listeners.toList().forEach { it.onCompleted() }
                        AnalyticsCollector.sendGoogleEvent("audio", "audio_complete", card.title)
                        sendAudioFirebaseEvent(100)
                        AnalyticsCollector.sendSegmentEvent("Audio Playback Completed", getProperties())
                    }
                }
            })
        } catch (e: Exception) {
            // Errors are only printed, and listeners are not told.
            e.printStackTrace()
        }
    }

    fun addListener(listener: PlayerListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PlayerListener) {
        listeners.remove(listener)
    }

    fun togglePlayer() {
        // Does nothing when no player exists.
        player?.let {
            if (it.isPlaying) {
                pausePlayer()
            } else {
                resumePlayer()
            }
        }
    }

    fun seekTo(progress: Int) {
        player?.seekTo(progress.toLong())
    }

    fun seekForward() {
        player?.let {
            // Skips 15 s, clamped to the end: at 50,000 ms of 60,000, 65,000 ≥ 60,000, so it seeks
            // to 60,000.
            if (it.currentPosition + 15_000 >= it.duration) {
                it.seekTo(it.duration)
            } else {
                it.seekTo(it.currentPosition + 15_000)
            }
        }
    }

    fun seekBack() {
        player?.let {
            it.seekTo(it.currentPosition - 15_000)
        }
    }

    private fun pausePlayer() {
        pausePlayer(false)
    }

    /**
     * Passing true is for a dismissed notification: listeners get onPaused and then
     * onNotificationDismissed.
     */
    fun pausePlayer(dismissNotification: Boolean) {
        player?.pause()
        tracker?.cancel()
        AnalyticsCollector.sendGoogleEvent("audio","audio_paused",card?.title)
        listeners.forEach {
            it.onPaused()
        }
        if (dismissNotification) {
            listeners.forEach {
                it.onNotificationDismissed()
            }
        }
    }

    private fun resumePlayer() {
        // Sets playWhenReady instead of calling play, and starts a fresh tracker in place of the
        // one cancelled on pause.
        player?.playWhenReady = true
        tracker = GlobalScope.launch(Dispatchers.Main) {
            // Poll playback progress while a player exists
            while (player != null) {
                trackAudio()
            }
        }
        AnalyticsCollector.sendGoogleEvent("audio","audio_resumed",card?.title)
        listeners.forEach {
            it.onResumed()
        }
    }

    fun releasePlayer() {
        card = null
        player?.release()
        player = null
        tracker?.cancel()
        // Listeners get onReleased while they are still registered, and only then is the list
        // emptied.
        listeners.forEach {
            it.onReleased()
        }
        listeners.clear()
    }

    internal suspend fun trackAudio() {
        player?.let { player ->
            if (player.duration > 0) {
                listeners.forEach {
                    it.onProgress(player.currentPosition.toInt())
                }
                val oldProgress = playerProgress
                // Integer percent: 15,000 ms of 60,000 gives 1,500,000 / 60,000 = 25, so the 25
                // branch fires once, because the old progress was below 25.
                playerProgress = ((player.currentPosition.toInt() * 100) / player.duration.toInt())
                // The 10 and 100 checks use equality, so they fire only when a poll lands on
                // exactly that value.
                if(playerProgress == 10 && oldProgress < 10){
                    AnalyticsCollector.sendSegmentEvent("Audio Content Playing",getProperties())
                }

                if(playerProgress >= 25 && oldProgress < 25){
                    AnalyticsCollector.sendSegmentEvent("Audio Content Playing",getProperties())
                    AnalyticsCollector.sendGoogleEvent("audio","audio_25_complete",card?.title ?: "")
                    sendAudioFirebaseEvent(25)
                }

                if(playerProgress >= 50 && oldProgress < 50){
                    AnalyticsCollector.sendSegmentEvent("Audio Content Playing",getProperties())
                    AnalyticsCollector.sendGoogleEvent("audio","audio_50_complete",card?.title ?: "")
                    sendAudioFirebaseEvent(50)
                }

                if(playerProgress >= 75 && oldProgress < 75){
                    AnalyticsCollector.sendSegmentEvent("Audio Content Playing",getProperties())
                    AnalyticsCollector.sendGoogleEvent("audio","audio_75_complete",card?.title ?: "")
                    sendAudioFirebaseEvent(75)
                }

                if(playerProgress == 100 && oldProgress < 100){
                    AnalyticsCollector.sendSegmentEvent("Audio Content Completed",getProperties())
                }
            }
            // The delay sits inside the let, so with no player the call returns at once and the
            // caller's loop ends.
            delay(200)
        }
    }

    internal fun sendAudioFirebaseEvent(percent:Int){
        val params = Bundle().apply {
            putString("audio_current_time", Utility.formatMillis(player?.currentPosition))
            putString("audio_uuid",card?.uuid ?: "")
            putString("audio_duration",Utility.formatMillis(player?.duration))
            putInt("audio_percent",percent)
            putString("audio_provider",card?.provider ?: "")
            putString("audio_title",card?.title ?: "")
            putString("audio_url",card?.resource_url ?: "")
            putString("visible","YES")
        }
        // 0 maps to audio_start, 100 to audio_complete, and any other percent to audio_progress.
        when(percent){
            0 -> {
                AnalyticsCollector.sendFirebaseEvent("audio_start",params)
            }
            100 -> {
                AnalyticsCollector.sendFirebaseEvent("audio_complete",params)
            }
            else -> {
                AnalyticsCollector.sendFirebaseEvent("audio_progress",params)
            }
        }
    }

    internal fun getProperties() : JsonObject {
        // Segment properties, with position and total_length passed through
        // Utility.convertMillisToSec and 0 used when no player exists.
        return Builders.buildJsonObject { builder ->
            builder.put("session_id", card?.uuid ?: "")
                .put("content_asset_id",card?.uuid ?: "")
                .put("content_pod_id","")
                .put("position",Utility.convertMillisToSec(player?.currentPosition ?: 0))
                .put("total_length",Utility.convertMillisToSec(player?.duration ?: 0))
                .put("title",card?.title ?: "")
                .put("description",card?.summary ?: "")
                .put("keywords", card?.keywords ?: "")
                .put("airdate",card?.pubDate ?: "")
                .put("visible",true)
                .put("video_player","native")
                .put("livestream",false)
        }
    }

    /**
     * Every callback has an empty default body, so implementers override only the ones they need.
     */
    interface PlayerListener {
        fun onProgress(progress: Int) {}

        fun onStartedLoading() {}

        fun onReady() {}

        fun onPaused() {}

        fun onResumed() {}

        fun onNotificationDismissed() {}

        fun onCompleted() {}

        fun onReleased() {}
    }
}
