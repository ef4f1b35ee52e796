/*
 * Renders a block's asset cards as a list of banner ads and audio headline cards, colored with the
 * block's text and background colors. getItemViewType returns 1 for cards whose style is "banner"
 * and 0 for every other card, and onCreateViewHolder inflates the matching binding.
 * onBindViewHolder reads the card again by position and fills the holder. A bookmark tap toggles
 * the card in DbUtil, then rebinds the row so the icon shows the new state. A card tap hands the
 * block's audioPlayerCards and the tapped card to the MainViewModel of the hosting MainActivity.
 */
package com.callavia.android.feed.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.R
import com.callavia.android.activities.MainActivity
import com.callavia.android.databinding.CardHeadlineBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.global.MainViewModel
import com.callavia.android.models.Block
import com.callavia.android.models.Card
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.DbUtil
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.activity
import dagger.hilt.android.internal.managers.FragmentComponentManager
import java.util.Locale

class AudioSliderAdapter(private val block: Block) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 1 builds a banner holder; every other value, including 0, builds an audio
        // headline holder.
        return if (viewType == 1) { // Banner Ad
            val binding = ItemBannerAdBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            BannerViewHolder(binding)
        } else {
            val binding = CardHeadlineBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            AudioSliderHolder(binding)
        }
    }

    /**
     * The same position indexes block.assets here and in getItemViewType, so the card read here is
     * the one whose style chose the holder's type.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val card = block.assets[position]
        when (getItemViewType(position)) {
            1 -> { // Banner Ad
                val bannerHolder = viewHolder as BannerViewHolder
                bannerHolder.bindViewHolder(block.bannerAdUnit)
            }
            0 -> { // Audio Slide
                // If a banner holder ever reaches this branch, it returns without binding rather
                // than failing on a cast.
                if (viewHolder !is AudioSliderHolder) return
                viewHolder.binding.titleTextView.text = card.title ?: ""
                viewHolder.binding.titleTextView.setTextColor(block.textColor)
                viewHolder.itemView.backgroundTintList = ColorStateList.valueOf(block.backgroundColor)
                viewHolder.binding.ivSound.visibility = VISIBLE
                viewHolder.binding.ivSound.setColorFilter(block.textColor)
                // A non-null, non-empty flag shows the label, colored and uppercased; an empty
                // flag hides it.
                if (card.flags != null && card.flags != "") {
                    viewHolder.binding.flagTextView.visibility = VISIBLE
                    // Utility picks the label color from the flag text itself.
                    viewHolder.binding.flagTextView.setBackgroundColor(Utility.getInstance().getFlagColor(card.flags))
                    viewHolder.binding.flagTextView.text = card.flags.uppercase(Locale.getDefault())
                } else {
                    viewHolder.binding.flagTextView.visibility = GONE
                }
                if (card.source != null && card.source.isNotEmpty()) {
                    // A non-empty source takes its visibility from Configuration rather than
                    // forcing VISIBLE, so a global setting can still hide it; a null or empty
                    // source is always hidden.
                    viewHolder.binding.sourceTextView.visibility = Configuration.getSourceVisibility()
                    viewHolder.binding.sourceTextView.text = card.source
                    viewHolder.binding.sourceTextView.setTextColor(block.textColor)
                } else {
                    viewHolder.binding.sourceTextView.visibility = GONE
                }
                viewHolder.binding.dateTextView.text = card.getTimeStamp(viewHolder.itemView.context)
                viewHolder.binding.dateTextView.setTextColor(block.textColor)
                viewHolder.binding.shareButton.setOnClickListener{
                    Utility.getInstance().shareArticle(card, viewHolder.itemView.context)
                }
                viewHolder.binding.shareButton.imageTintList = ColorStateList.valueOf(Configuration.getBlockSecondaryColor())
                viewHolder.binding.saveButton.imageTintList = ColorStateList.valueOf(Configuration.getBlockSecondaryColor())
                // The icon is chosen on each bind from DbUtil's stored state for the card's uuid.
                viewHolder.binding.saveButton.setImageResource(if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill else R.drawable.bookmark)
                viewHolder.binding.saveButton.setOnClickListener{
                    DbUtil.toggleBookmark(card)
                    // The holder's current adapter position is used rather than the bind-time
                    // position, so the rebind reaches the row where it sits now; that rebind
                    // rereads DbUtil and swaps the icon.
                    notifyItemChanged(viewHolder.absoluteAdapterPosition)
                }
                // The activity is found through Hilt's FragmentComponentManager and cast to
                // MainActivity, so the ViewModel is scoped to that activity and every card under
                // it shares one MainViewModel.
                val context: Context = FragmentComponentManager.findActivity(viewHolder.itemView.activity())
                val mainVm = ViewModelProvider(context as MainActivity)[MainViewModel::class.java]
                viewHolder.itemView.setOnClickListener {
                    // The whole audioPlayerCards list goes with the tapped card, so the player
                    // gets both the queue and the card to start from.
                    mainVm.setAudioPlayer(block.audioPlayerCards, card)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return block.assets?.size ?: 0
    }

    /**
     * Example: style "banner" gives 1, while "audio" or a null style gives 0, because == against a
     * null style is false.
     */
    override fun getItemViewType(position: Int): Int {
        val card = block.assets[position]
        return if (card.style == "banner") {
            1
        } else {
            0
        }
    }

    class AudioSliderHolder(val binding: CardHeadlineBinding) : RecyclerView.ViewHolder(binding.root)
}
