package com.callavia.android.mediaplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.callavia.android.utilities.Constants

/**
 * Handles the audio notification's play button and its swipe-away. The player's listeners redraw
 * or remove the notification.
 */
class AudioPlayerReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Constants.ACTION_AUDIO_PLAY -> AudioPlayer.togglePlayer()
            Constants.ACTION_AUDIO_DISMISS -> AudioPlayer.pausePlayer(true)
        }
    }
}
