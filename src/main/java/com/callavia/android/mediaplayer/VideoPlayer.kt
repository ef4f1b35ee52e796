/*
 * Plays one card's video at a time through a single shared ExoPlayer, with an optional IMA
 * pre-roll ad and PAL nonce signals. setCard tears down any earlier audio or video playback and
 * loads a PAL nonce manager in the background. When that load finishes, startAd builds the ads
 * loader and player, attaches them to the view and prepares the media item. Ad events and player
 * callbacks then call resumePlayer and pausePlayer, which notify listeners and analytics and start
 * or cancel a coroutine that polls the playback position through trackVideo once a second.
 * releasePlayer clears the card, player, tracker and listeners, and because setCard calls it
 * first, listeners must be added after setCard.
 */
package com.callavia.android.mediaplayer

import android.net.Uri
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import com.google.ads.interactivemedia.pal.ConsentSettings
import com.google.ads.interactivemedia.pal.NonceLoader
import com.google.ads.interactivemedia.pal.NonceManager
import com.google.ads.interactivemedia.pal.NonceRequest
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.segment.analytics.kotlin.core.compat.Builders
import com.callavia.android.global.AppConfiguration
import com.callavia.android.models.Card
import com.callavia.android.utilities.AnalyticsCollector
import com.callavia.android.utilities.AppController
import com.callavia.android.utilities.Constants
import com.callavia.android.utilities.PromptSetup
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

object VideoPlayer {

    /**
     * Stays null from setCard until the nonce callback runs startAd, so pauseVideo and seekTo do
     * nothing in that gap.
     */
    var player: ExoPlayer? = null
    /**
     * Set by setCard and nulled by releasePlayer; the nonce callbacks compare it by identity to
     * decide whether their load is still current.
     */
    var card: Card? = null
    /**
     * Emptied by every releasePlayer, including the one at the start of setCard.
     */
    val listeners: MutableList<PlayerListener> = mutableListOf()

    fun setCard(card: Card, playerView: PlayerView, showAd: Boolean = true) {
        // Runs before the new card is stored: it calls onReleased on the old listeners, drops
        // them, and ends Nielsen tracking if a player existed.
        releasePlayer()
        AudioPlayer.releasePlayer()
        this@VideoPlayer.card = card

        // The player height comes from the view's layout height converted from pixels to dp, while
        // the width comes from the device width.
        val nonceRequest = NonceRequest.builder()
            .descriptionURL(card.resource_url)
            .iconsSupported(true)
            .playerType("ExoPlayer")
            .playerVersion("1.1.1")
            .sessionId(AppController.getSessionId())
            .videoPlayerHeight(Utility.convertPixelsToDp(playerView.layoutParams.height))
            .videoPlayerWidth(Utility.deviceWidth())
            .willAdAutoPlay(true)
            .willAdPlayMuted(true)
            .build()

        val consentSettings = ConsentSettings.builder().allowStorage(false).build()
        val nonceLoader = NonceLoader(playerView.context, consentSettings)
        val nonceManagerTask = nonceLoader.loadNonceManager(nonceRequest)

        // A failed nonce load still starts playback, just with a null manager, so the ad tag gets
        // no paln parameter and no PAL signals are sent. A load that ends after releasePlayer or
        // another setCard starts nothing.
        nonceManagerTask.addOnSuccessListener { result ->
            if (this@VideoPlayer.card === card) startAd(playerView, result, showAd)
        }.addOnFailureListener {
            if (this@VideoPlayer.card === card) startAd(playerView, null, showAd)
        }
    }

    /**
     * The ads loader must be handed the player before prepare, since the media item's ad tag is
     * only requested once the player prepares it.
     */
    fun startAd(playerView: PlayerView, nonceManager: NonceManager?, showAd: Boolean) {

        val imaAdsLoader = ImaAdsLoader.Builder(playerView.context)
            .setAdEventListener { adEvent ->
                if (adEvent.type == AdEvent.AdEventType.COMPLETED || adEvent.type == AdEvent.AdEventType.SKIPPED) {
                    startVideo(nonceManager)
                }
                if (adEvent.type == AdEvent.AdEventType.TAPPED) {
                    nonceManager?.sendAdClick()
                }
                // Setting playWhenReady once the ad is loaded makes the pre-roll start playing
                // without user input.
                if (adEvent.type == AdEvent.AdEventType.LOADED) {
                    AnalyticsCollector.loadPreRollAdData(AppConfiguration.videoAdUnit, card?.title ?: "")
                    player?.playWhenReady = true
                }
            }
            .setAdErrorListener() {
                it.error.printStackTrace()
                startVideo(nonceManager)
            }.build()

        val dataSourceFactory = DefaultDataSource.Factory(playerView.context)

        // The provider always returns this same loader, and the PlayerView serves as the view the
        // ad UI is drawn into.
        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)
            .setLocalAdInsertionComponents(
                { imaAdsLoader }, playerView
            )
        player = ExoPlayer.Builder(playerView.context).setMediaSourceFactory(mediaSourceFactory).build()

        imaAdsLoader.setPlayer(player)
        AnalyticsCollector.sendSegmentEvent("Video Playback Started", getSegmentProperties())
        AnalyticsCollector.loadNielsenChannelInfo(card?.resource_url ?: "")


        playerView.useController = true
        playerView.controllerAutoShow = true
        playerView.setShowSubtitleButton(true)
        playerView.setControllerHideDuringAds(false)
        playerView.player = player

        // Both the content URL and the ad tag are built with the view height in dp.
        val videoHeight = Utility.convertPixelsToDp(playerView.layoutParams.height)
        val videoUrl = Utility.getUrlWithKey(card?.resource_url ?: "", AppConfiguration.videoAdParams, card, videoHeight)

        var adUrl = Utility.getUrlWithKey(AppConfiguration.videoAdUnit, AppConfiguration.videoAdParams, card, videoHeight)

        // Pass the PAL nonce on to the ad tag when one was generated
        val nonce = nonceManager?.nonce ?: ""
        // With a nonce n, the tag ends in "&paln=n"; with an empty or missing nonce the tag is
        // left unchanged.
        if (nonce.isNotEmpty()) {
            adUrl += "&paln=$nonce"
        }


        val mediaItem = MediaItem.Builder()
            .setUri(Uri.parse(videoUrl))
        // Without showAd the item carries no ads configuration, so IMA requests nothing and no ad
        // events arrive to call startVideo.
        if (showAd) {
            mediaItem.setAdsConfiguration(MediaItem.AdsConfiguration.Builder(Uri.parse(adUrl)).build())
        }

        player?.apply {
            setMediaItem(mediaItem.build())
            prepare()
            playWhenReady = true
            addListener(object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) {
                    error.printStackTrace()
                    AnalyticsCollector.stopNielsen()
                    listeners.forEach {
                        it.onError(error)
                    }
                }

                // Play and pause toggles made during an ad are ignored here, so analytics and
                // listeners only follow content playback.
                override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                    if (player?.isPlayingAd == false) {
                        if (playWhenReady) {
                            resumePlayer()
                        } else {
                            pausePlayer()
                        }
                    }
                }

                // The state must change for this callback to fire, so each transition into READY
                // after buffering or a seek counts again, and the PAL start and "Video Content
                // Started" events can repeat.
                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        // On content end this sends the Nielsen and PAL end signals, triggers a
                        // prompt for the view's activity, and then notifies listeners before
                        // sending the Segment event.
                        Player.STATE_ENDED -> {
                            AnalyticsCollector.endNielsen()
                            nonceManager?.sendPlaybackEnd()
                            PromptSetup.actionTriggered(2, playerView.activity())
                            listeners.forEach {
                                it.onCompleted()
                            }
                            AnalyticsCollector.sendSegmentEvent("Video playback completed", getSegmentProperties())
                        }

                        Player.STATE_READY -> {
                            if (player?.isPlayingAd == false) {
                                nonceManager?.sendPlaybackStart()
                                AnalyticsCollector.sendSegmentEvent("Video Content Started", getSegmentProperties())
                                AnalyticsCollector.loadNielsenMetaData(card, player?.duration ?: 0)
                            }
                        }
                    }
                }
            })
        }

        // Returning false leaves normal touch handling to the view; PAL only receives touches
        // while an ad is playing.
        playerView.setOnTouchListener { v, event ->
            v.performClick()
            if (player?.isPlayingAd == true) {
                nonceManager?.sendAdTouch(event)
            }
            false
        }
    }

    fun pauseVideo() {
        player?.playWhenReady = false
    }

    /**
     * The argument is in seconds; for example, 30 seeks to 30000 ms.
     */
    fun seekTo(progress: Int) {
        player?.seekTo(progress * 1000L)
    }

    fun getExoPlayer(): ExoPlayer? {
        return player
    }

    /**
     * Reached only from the ad listener, after an ad completes, is skipped or fails.
     */
    private fun startVideo(nonceManager: NonceManager?) {
        resumePlayer()
        nonceManager?.sendPlaybackStart()
        listeners.forEach {
            it.onReady()
        }
    }

    /**
     * Cancelling the tracker stops position polling, so progress milestones and saves only advance
     * while playing.
     */
    fun pausePlayer() {
        AnalyticsCollector.sendGoogleEvent("video", "video_paused", card?.title ?: "")
        player?.pause()
        AnalyticsCollector.stopNielsen()
        listeners.forEach {
            it.onPaused()
        }
        tracker?.cancel()
    }

    /**
     * Does not start the player itself; it reports the resume and restarts polling, cancelling any
     * earlier tracker first so only one loop runs.
     */
    fun resumePlayer() {
        AnalyticsCollector.sendGoogleEvent("video", "video_resumed", card?.title ?: "")
        AnalyticsCollector.sendSegmentEvent("Video Content Playing", getSegmentProperties())
        listeners.forEach {
            it.onResumed()
        }
        tracker?.cancel()
        // Poll the playback position once a second until cancelled
        tracker = GlobalScope.launch(Dispatchers.Main) {
            // The loop has no exit of its own; it stops only when the job is cancelled, which is
            // noticed at the delay inside trackVideo.
            while(true) {
                trackVideo()
            }
        }
    }

    fun addListener(listener: PlayerListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PlayerListener) {
        listeners.remove(listener)
    }

    /**
     * Ends Nielsen tracking only when a player existed, then releases the player and stops polling
     * before notifying and dropping listeners.
     */
    fun releasePlayer() {
        if (player != null) {
            AnalyticsCollector.endNielsen()
        }
        card = null
        player?.release()
        player = null
        tracker?.cancel()
        // The reset makes the next video's first save wait a full interval from position zero.
        lastSavedProgress = 0
        listeners.forEach {
            it.onReleased()
        }
        listeners.clear()
    }

    /**
     * Position in ms at the last server save.
     */
    private var lastSavedProgress: Long = 0
    /**
     * Last whole-percent position, used to detect when a milestone is crossed between two polls.
     */
    private var playerProgress: Int = 0
    private var tracker: Job? = null
    /**
     * Called once per loop pass and always suspends for one second at the end, even with no player
     * or an unknown duration.
     */
    private suspend fun trackVideo() {
        player?.let {
            // A positive duration is required before dividing, since an unknown duration is
            // negative in Media3.
            if (it.duration > 0) {
                // Report the position to the server every 10 seconds of playback
                if (it.currentPosition - lastSavedProgress >= Constants.VIDEO_SAVED_INTERVAL) {
                    Utility.trackVideoPlayingAPI(card?.uuid ?: "", it.currentPosition)
                    lastSavedProgress = it.currentPosition
                }

                val oldProgress = playerProgress
                // The percentage is truncated, so 45000 ms of 180000 ms gives 25 and 44999 ms
                // gives 24.
                playerProgress = (it.currentPosition * 100 / it.duration).toInt()

                // Nielsen gets the play head in whole seconds only when the percentage has moved
                // since the last poll.
                if (oldProgress != playerProgress) {
                    AnalyticsCollector.setNielsenPlayHeadPosition((it.currentPosition / 1000).toInt())
                }

                // The 10 and 100 marks test for an exact value, so a seek that jumps past them
                // sends nothing, unlike the >= tests for 25, 50 and 75.
                if (playerProgress == 10 && oldProgress < 10) {
                    AnalyticsCollector.sendSegmentEvent("Video Content Playing", getSegmentProperties())
                }

                if (playerProgress >= 25 && oldProgress < 25) {
                    AnalyticsCollector.sendFirebaseEvent("video_progress", getFirebaseProperties(25))
                    AnalyticsCollector.sendSegmentEvent("Video Content Playing", getSegmentProperties())
                    AnalyticsCollector.sendGoogleEvent("video", "video_25_complete", card?.title ?: "")
                }

                if (playerProgress >= 50 && oldProgress < 50) {
                    AnalyticsCollector.sendFirebaseEvent("video_progress", getFirebaseProperties(50))
                    AnalyticsCollector.sendSegmentEvent("Video Content Playing", getSegmentProperties())
                    AnalyticsCollector.sendGoogleEvent("video", "video_50_complete", card?.title ?: "")
                }

                if (playerProgress >= 75 && oldProgress < 75) {
                    AnalyticsCollector.sendFirebaseEvent("video_progress", getFirebaseProperties(75))
                    AnalyticsCollector.sendSegmentEvent("Video Content Playing", getSegmentProperties())
                    AnalyticsCollector.sendGoogleEvent("video", "video_75_complete", card?.title ?: "")
                }

                if (playerProgress == 100 && oldProgress < 100) {
                    AnalyticsCollector.sendSegmentEvent("Video Content Completed", getSegmentProperties())
                }

            }
        }
        delay(1000)
    }

    /**
     * Builds the Firebase progress payload for a milestone; times are formatted with
     * Utility.formatMillis and missing values become 0 or an empty string.
     */
    private fun getFirebaseProperties(percent: Int): Bundle {
        return Bundle().apply {
            putString("video_current_time", Utility.formatMillis(player?.currentPosition ?: 0))
            putString("video_uuid", card?.uuid ?: "")
            putString("video_duration", Utility.formatMillis(player?.duration ?: 0))
            putInt("video_percent", percent)
            putString("video_provider", card?.getProvider() ?: "")
            putString("video_title", card?.title ?: "")
            putString("video_url", card?.resource_url ?: "")
            putString("visible", "YES")
        }
    }

    /**
     * Builds the Segment payload; position and length are sent in seconds, and both session_id and
     * content_asset_id use the card uuid.
     */
    private fun getSegmentProperties(): JsonObject {
        return Builders.buildJsonObject {
            it.put("session_id", card?.uuid ?: "")
            it.put("content_asset_id", card?.uuid ?: "")
            it.put("content_pod_id", "")
            it.put("position", Utility.convertMillisToSec(player?.currentPosition ?: 0))
            it.put("total_length", Utility.convertMillisToSec(player?.duration ?: 0))
            it.put("title", card?.title ?: "")
            it.put("description", card?.summary ?: "")
            it.put("keywords", card?.keywords ?: "")
            it.put("airdate", card?.pubDate ?: "")
            it.put("visible", true)
            it.put("video_player", "native")
            // Marked as a livestream only when the resource URL contains
            // Constants.LIVE_VIDEO_SUFFIX.
            it.put("livestream", (card?.resource_url?.contains(Constants.LIVE_VIDEO_SUFFIX) == true))
        }
    }

    /**
     * Every callback has an empty default body, so implementers override only the events they
     * need.
     */
    interface PlayerListener {
        fun onReady() {}
        fun onPaused() {}
        fun onResumed() {}
        fun onReleased() {}
        fun onError(error: Exception) {}
        fun onCompleted() {}
    }
}
