/*
 * Shows or hides the live-video row from the activity-scoped MainViewModel's showLiveVideo flag.
 * Binding observes that flag. A true value styles the row from Configuration's alert banner,
 * starts the live stream through the view model and attaches its shared player to the inline view.
 * A false value stops the stream and collapses the row.
 */
package com.callavia.android.feed.viewholders

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.activities.MainActivity
import com.callavia.android.databinding.BlockLiveVideoBinding
import com.callavia.android.dialogs.DialogFullScreenVideo
import com.callavia.android.global.MainViewModel
import com.callavia.android.models.Block
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.activity

class LiveVideoViewHolder(val binding: BlockLiveVideoBinding) :
    RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {

    private var mainViewModel: MainViewModel? = null

    override fun bindViewHolder(block: Block) {
        // Keeps this holder out of the recycle pool, so its player view and observer stay with
        // this one row.
        this.setIsRecyclable(false)
        // The view model is scoped to the hosting activity, so the live player is shared with the
        // rest of that activity. The cast requires MainActivity as host.
        mainViewModel = ViewModelProvider(binding.root.activity() as MainActivity).get(
            MainViewModel::class.java
        )
        // The observer is tied to the activity's lifecycle, not to this holder.
        mainViewModel?.showLiveVideo?.observe(
            binding.root.activity()
        ) {
            if (it) {
                setLiveVideo()
            } else {
                stopLiveVideo()
            }
        }

    }

    private fun setLiveVideo() {
        val alert = Configuration.getAlertBanner()
        itemView.visibility = View.VISIBLE
        // Undoes the zero height set by stopLiveVideo.
        itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        binding.layoutLiveVideo.setBackgroundColor(Utility.parseColor(alert.background))
        binding.tvLiveText.setTextColor(Utility.parseColor(alert.color))
        binding.tvLiveLabel.setTextColor(Utility.parseColor(alert.label_color))
        // Null alert texts become empty strings.
        binding.tvLiveText.text = alert.text ?: ""
        binding.tvLiveLabel.text = alert.label_text ?: ""
        binding.ivFullScreen.setOnClickListener {
            // Detach the inline player while the full-screen dialog owns it; reattach on dismiss
            binding.playerLive.player = null
            DialogFullScreenVideo.newInstance(
                binding.root.activity().supportFragmentManager,
                mainViewModel?.livePlayer
            ) { binding.playerLive.player = mainViewModel?.livePlayer }
        }
        // The player's current pixel height is converted to dp before the view model receives it.
        val height = Utility.convertPixelsToDp(binding.playerLive.layoutParams.height)
        mainViewModel?.setLiveVideo(
            binding.root.context,
            height,
        )
        binding.playerLive.setShowSubtitleButton(true)
        binding.playerLive.setOnClickListener {
            // Tapping the player sets its volume to 1f, the top of the 0 to 1 range.
            mainViewModel?.livePlayer?.volume = 1f
        }
        binding.playerLive.player = mainViewModel?.livePlayer
        // A listener bound to this row's views is added on each call.
        mainViewModel?.livePlayer?.addListener(LivePlayerListener(binding))

    }

    private fun stopLiveVideo() {
        mainViewModel?.stopLiveVideo()
        itemView.visibility = View.GONE
        // Zero height, on top of GONE, leaves no gap in the feed.
        itemView.layoutParams.height = 0

    }

}
