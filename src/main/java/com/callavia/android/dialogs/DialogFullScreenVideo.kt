/*
 * Shows a video full screen in forced landscape, either by attaching an ExoPlayer the caller
 * already has or by loading a Marker's asset through VideoPlayer and seeking to the marker's time
 * once it is ready. Callers use one of the two newInstance methods, which set the fields before
 * show(). onViewCreated saves the activity's orientation and switches to landscape. onDismiss
 * restores the saved orientation and then calls dismissListener.
 */
package com.callavia.android.dialogs

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.media3.exoplayer.ExoPlayer
import com.callavia.android.R
import com.callavia.android.databinding.DialogFullscreenVideoBinding
import com.callavia.android.mediaplayer.VideoPlayer
import com.callavia.android.models.Card
import com.callavia.android.models.Marker

class DialogFullScreenVideo() : DialogFragment(R.layout.dialog_fullscreen_video) {

    lateinit var binding: DialogFullscreenVideoBinding

    /**
     * Called from onDismiss, so as a lateinit it must be set before the dialog is dismissed; both
     * newInstance methods set it.
     */
    lateinit var dismissListener: () -> Unit
    /**
     * Read only when marker is null, so only the player-based newInstance sets it.
     */
    lateinit var player: ExoPlayer

    var marker:Marker? = null
    /**
     * Holds the orientation the activity had before this dialog forced landscape, or portrait when
     * no activity is attached.
     */
    var orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run in onCreate, before the dialog is built, for the full-screen theme
        // to take effect.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        binding = DialogFullscreenVideoBinding.bind(view)
        binding.apply {

            ivClose.setOnClickListener {
                dismiss()
            }

            orientation = activity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

            // With no marker, the view shows the caller's existing player, so playback carries on
            // from its current state.
            if (marker == null){
                vvFullscreen.player = player
            }
            else{

                // CONVERSION OF MARKER TO CARD
                val card = Card()
                card.uuid = marker!!.assetId
                card.title = marker!!.assetTitle
                card.summary = marker!!.assetSummary
                card.pubDate = marker!!.assetUpdateTime
                card.resource_url = marker!!.resourceUrl

                VideoPlayer.setCard(card, vvFullscreen)
                // The seek waits for VideoPlayer's onReady callback, which comes after the card
                // has been set; if marker is null by then it seeks to second 0.
                VideoPlayer.addListener(object: VideoPlayer.PlayerListener {
                    override fun onReady() {
                        VideoPlayer.seekTo(marker?.seconds ?: 0)
                    }
                })
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {

        activity?.requestedOrientation = orientation

        this.dismissListener()
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()

        // Sizing the window and hiding the status bar happen here because the dialog's window
        // exists by onStart. API 30 and later use the insets controller, and older versions use
        // the fullscreen flag.
        dialog?.window?.apply {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.BLACK))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                insetsController?.hide(WindowInsets.Type.statusBars())
            } else {
                @Suppress("DEPRECATION")
                setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
    }

    companion object {

        fun newInstance(manager: FragmentManager, player: ExoPlayer?, listener: () -> Unit) {

            // A null player shows nothing, and the listener is never called.
            if (player != null) {
                DialogFullScreenVideo().apply {
                    this.player = player
                    this.dismissListener = listener
                }.show(manager, "fullscreen_video")
            }
        }

        fun newInstance(manager: FragmentManager, marker:Marker, listener: () -> Unit){
            DialogFullScreenVideo().apply {
                this.dismissListener = listener
                this.marker = marker
            }.show(manager, "fullscreen_video")
        }
    }

}
