/*
 * Holds screen state for weather forecasts, an audio card playlist, a muted-by-default live-video
 * ExoPlayer with Nielsen playhead tracking, and push-notification topic subscriptions. Weather
 * requests run on the IO dispatcher and post their results into LiveData. The audio playlist is a
 * plain list, and LiveData holds the card now playing. The live player is built once by
 * setLiveVideo and released by stopLiveVideo, which onCleared also calls. A coroutine started in
 * init re-reads Configuration every minute to toggle the live player and banner flags.
 */
package com.callavia.android.global

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.callavia.android.db.Prefs
import com.callavia.android.mediaplayer.AudioPlayer
import com.callavia.android.models.Block
import com.callavia.android.models.Card
import com.callavia.android.models.DailyWeather
import com.callavia.android.models.HourlyWeather
import com.callavia.android.models.Topic
import com.callavia.android.repository.NotificationRepository
import com.callavia.android.repository.WeatherRepository
import com.callavia.android.utilities.AnalyticsCollector
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.Utility
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class MainViewModel @Inject constructor(
    private val weatherRepository: WeatherRepository,
    private val notificationRepository: NotificationRepository
) : ViewModel() {

    private val _dailyWeather = MutableLiveData<List<DailyWeather>>()
    val dailyWeather: LiveData<List<DailyWeather>>
        get() = _dailyWeather

    private val _hourlyWeather = MutableLiveData<List<HourlyWeather>>()
    val hourlyWeather: LiveData<List<HourlyWeather>>
        get() = _hourlyWeather

    val zipcode = MutableLiveData("")

    /**
     * Null until setLiveVideo builds it; stopLiveVideo resets it to null so a later setLiveVideo
     * can build a fresh player.
     */
    private var player: ExoPlayer? = null

    private val _showLiveVideo = MutableLiveData(false)
    val showLiveVideo: LiveData<Boolean>
        get() = _showLiveVideo

    private val _showLiveBanner = MutableLiveData(false)
    val showLiveBanner: LiveData<Boolean>
        get() = _showLiveBanner

    /**
     * Playhead-reporting job, started when playWhenReady turns true and cancelled on pause or
     * stop.
     */
    private var tracker: Job? = null
    /**
     * Last reported playhead in whole seconds, kept so the same second is not reported twice.
     */
    private var liveVideoProgress = 0

    val audioCards = mutableListOf<Card>()
    private val _audioCardPlaying = MutableLiveData<Card>()
    val audioCardPlaying: LiveData<Card>
        get() = _audioCardPlaying

    val livePlayer: ExoPlayer?
        get() = player

    init {
        runLiveVideoCheck()
    }

    /**
     * When weatherBug is true, hourly weather loads once up front and weather blocks add only
     * daily loads. Otherwise each weather block triggers both. Example: two weather blocks with
     * weatherBug false launch two daily and two hourly requests, since duplicates are not
     * filtered.
     */
    fun loadWeatherIfNeeded(blocks: List<Block>, weatherBug: Boolean) {
        if (weatherBug) {
            getHourlyWeather(AppConfiguration.zipcode)
        }

        blocks.forEach {
            if (it.isWeather()) {
                getDailyWeather(AppConfiguration.zipcode)
                if (!weatherBug) {
                    getHourlyWeather(AppConfiguration.zipcode)
                }
            }
        }
    }

    fun loadWeather(zipcode: String) {
        getDailyWeather(zipcode)
        getHourlyWeather(zipcode)
    }

    /**
     * On failure the exception goes to Crashlytics and the LiveData keeps whatever value it
     * already had.
     */
    private fun getDailyWeather(zipcode: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val forecast = weatherRepository.getDailyWeather(zipcode)
                // postValue is required here because this runs on an IO thread, not the main
                // thread.
                _dailyWeather.postValue(forecast)
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    private fun getHourlyWeather(zipcode: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val forecast = weatherRepository.getHourlyWeather(zipcode)
                _hourlyWeather.postValue(forecast)
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    fun setAudioPlayer(cards: List<Card>, selectedCard: Card) {
        // Rejecting a selection that is not in the list leaves the previous playlist and current
        // card untouched.
        if (cards.isEmpty() || !cards.contains(selectedCard)) return

        audioCards.clear()
        audioCards.addAll(cards)
        _audioCardPlaying.postValue(selectedCard)
    }

    fun playNextCard() {
        // indexOf gives -1 when nothing is playing, which advances to audioCards[0]. Example:
        // three cards with the current one at index 2 gives 2 < 2 false, so the player is
        // released. An empty list gives -1 < -1, which also releases the player.
        val index = audioCards.indexOf(audioCardPlaying.value)
        if (index < audioCards.size - 1) {
            _audioCardPlaying.postValue(audioCards[index + 1])
        } else {
            AudioPlayer.releasePlayer()
        }
    }

    fun playCard(card: Card) {
        if (audioCards.isEmpty() || !audioCards.contains(card)) return

        _audioCardPlaying.postValue(card)
    }

    fun hasMoreAudioCards(): Boolean {
        // Same index rule as playNextCard, so this returns true exactly when playNextCard would
        // advance rather than release.
        val index = audioCards.indexOf(audioCardPlaying.value)
        return (index < audioCards.size - 1)
    }

    /**
     * Saved titles come back in saved order, keeping only those that still exist in Configuration.
     * With nothing saved, every configured title is returned. A title saved twice appears twice.
     */
    val favoriteTopics: List<String>
        get() {
            val topics = ArrayList<String>()
            if (Prefs.getSavedTopics().isEmpty()) {
                for (topic in Configuration.getTopics()) {
                    topics.add(topic.title)
                }
            } else {
                for (title in Prefs.getSavedTopics()) {
                    for (topic in Configuration.getTopics()) {
                        if (topic.title == title) {
                            topics.add(title)
                            break
                        }
                    }
                }
            }
            return topics
        }

    // Re-checks live player and banner visibility once a minute
    private fun runLiveVideoCheck() {
        // Tied to viewModelScope, so the minute-long polling loop stops when the ViewModel is
        // cleared.
        viewModelScope.launch {
            while (true) {
                _showLiveVideo.postValue(Configuration.showLivePlayer())
                _showLiveBanner.postValue(Configuration.showLiveBanner())
                delay(60000)
            }
        }
    }

    fun setLiveVideo(context: Context, height: Int) {
        // Only one player may exist, so repeat calls do nothing until stopLiveVideo clears it.
        if (player != null) return

        val liveVideo = Configuration.getAlertBanner()
        AnalyticsCollector.loadNielsenChannelInfo(liveVideo.url)

        // The live target offset keeps playback about 5000 ms behind the live edge.
        player = ExoPlayer.Builder(context).setMediaSourceFactory(DefaultMediaSourceFactory(context)
            .setLiveTargetOffsetMs(5000)
        ).build()

        val card = Card()
        card.title = liveVideo.label_text ?: ""

        val liveUrl = Utility.getUrlWithKey(liveVideo.url, AppConfiguration.videoAdParams, card, height)

        val mediaItem = MediaItem.Builder().setUri(liveUrl).setLiveConfiguration(
            MediaItem.LiveConfiguration.Builder().setMaxPlaybackSpeed(1.02f).build()
        ).build()

        player?.setMediaItem(mediaItem)
        // The player starts silent; playLiveVideoSound raises the volume later.
        player?.volume = 0f
        player?.setMediaItem(mediaItem)
        player?.prepare()
        player?.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                Log.e("LivePlayer", "Error")
                error.printStackTrace()
                AnalyticsCollector.stopNielsen()
            }

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                if (playWhenReady) {
                    // Each time playWhenReady turns true, a new job is stored in tracker. Each
                    // loop pass calls trackVideo, which waits one second while a player exists.
                    tracker = GlobalScope.launch(Dispatchers.Main) {
                        while (true) trackVideo()
                    }
                } else {
                    tracker?.cancel()
                    AnalyticsCollector.stopNielsen()
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)
                when (playbackState) {
                    Player.STATE_ENDED -> {
                        AnalyticsCollector.endNielsen()
                    }
                    Player.STATE_READY -> {
                        // The duration falls back to 0 when the player has already been cleared.
                        AnalyticsCollector.loadNielsenMetaData(card, player?.duration ?: 0)
                    }
                }
            }
        })
        player?.playWhenReady = true
    }

    fun playLiveVideoSound() {
        // Waits one second before unmuting and resuming playback.
        viewModelScope.launch {
            delay(1000)
            player?.volume = 1f
            player?.playWhenReady = true
        }
    }

    fun pauseLiveVideo() {
        player?.pause()
    }

    fun stopLiveVideo() {
        // The player is released before Nielsen tracking is ended, and only if a player exists.
        player?.let { mPlayer ->
            mPlayer.release()
            AnalyticsCollector.endNielsen()
        }
        tracker?.cancel()
        player = null
    }

    // The live player and its global-scope tracker outlive viewModelScope, so they are released here.
    override fun onCleared() {
        stopLiveVideo()
    }

    /**
     * The Firebase token is registered with the backend only once. If registration fails, it is
     * not saved, so the next call tries again.
     */
    fun subscribeToNotifications(topic: Topic, listener: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                if (!Prefs.isFirebaseTokenRegistered()) {
                    val token = FirebaseMessaging.getInstance().token.await()
                    // Calls the listener with false and leaves the coroutine, skipping the
                    // subscribe step.
                    if (!notificationRepository.registerFirebaseToken(token)) return@launch listener(false)
                    Prefs.setFirebaseToken(token)
                }

                val success = notificationRepository.subscribe(Prefs.getFirebaseToken(), topic.id)
                // The local subscribed-topic list changes only after the backend confirms the
                // change.
                if (success) NotificationConfig.addSubscribedTopic(topic)
                listener(success)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                listener(false)
            }
        }
    }

    fun unSubscribeFromNotifications(topic: Topic, listener: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                // Uses the stored token directly and does no registration step first.
                val success = notificationRepository.unsubscribe(Prefs.getFirebaseToken(), topic.id)
                if (success) NotificationConfig.removeSubscribedTopic(topic)
                listener(success)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                listener(false)
            }
        }
    }

    /**
     * Reports nothing until the stream has a positive duration. Example: currentPosition 12750 ms
     * becomes 12 s, which is reported only if the previous value was not 12.
     */
    private suspend fun trackVideo() {
        player?.let { mPlayer ->
            if (mPlayer.duration > 0) {
                val oldTime = liveVideoProgress
                liveVideoProgress = (mPlayer.currentPosition / 1000).toInt()
                if (oldTime != liveVideoProgress) AnalyticsCollector.setNielsenPlayHeadPosition(liveVideoProgress)
            }
            delay(1000)
        }
    }
}
