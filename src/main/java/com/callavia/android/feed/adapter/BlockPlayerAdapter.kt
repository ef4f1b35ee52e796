/*
 * Binds a block's assets into three kinds of rows chosen by asset_type: video, banner ad and
 * audio. getItemViewType maps the type name to a number. onCreateViewHolder and onBindViewHolder
 * both treat any number other than 1 or 2 as audio, so unknown asset types still render as audio
 * cards. Bookmark buttons here toggle the card in DbUtil and reset their own icon in place instead
 * of notifying the adapter. Video taps pass through a ClickInterceptor that asks MainActivity
 * about a paywall. Audio taps send the block's audioPlayerCards and the tapped card to the
 * activity-scoped MainViewModel.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.util.UnstableApi
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.activities.MainActivity
import com.callavia.android.databinding.CardHeadlineWithPreviewBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.databinding.ItemVideoCardBinding
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.global.MainViewModel
import com.callavia.android.mediaplayer.VideoPlayerView
import com.callavia.android.models.Block
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.DbUtil
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.activity

class BlockPlayerAdapter(val block: Block) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class AudioViewHolder(val binding: CardHeadlineWithPreviewBinding) : RecyclerView.ViewHolder(binding.root)
    class VideoViewHolder(val binding: ItemVideoCardBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Example: "video" gives 1, "audio" gives 0, "banner" gives 2, and "podcast" or a null type
     * gives -1. No branch handles -1 by name, so it is inflated and bound through the audio else
     * branches.
     */
    override fun getItemViewType(position: Int): Int = when (block.assets[position].asset_type) {
        "video" -> 1
        "audio" -> 0
        "banner" -> 2
        else -> -1
    }

    override fun getItemCount(): Int = block.assets?.size ?: 0

    /**
     * The else branch covers both 0 and -1.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when(viewType) {
        1 -> VideoViewHolder(ItemVideoCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        2 -> BannerViewHolder(ItemBannerAdBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        else -> AudioViewHolder(CardHeadlineWithPreviewBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    /**
     * Opting in to Media3's UnstableApi lets this method call code carrying that marker without a
     * compile error.
     */
    @OptIn(UnstableApi::class)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val card = block.assets[position]
        // The switch uses the type the holder was created with, so each cast below matches the
        // binding inflated in onCreateViewHolder.
        when(holder.itemViewType) {
            1 -> {
                val binding = (holder as VideoViewHolder).binding
                // Video rows paint a plain background color, while audio rows tint the item
                // background with backgroundTintList.
                holder.itemView.setBackgroundColor(block.backgroundColor)
                binding.tvTitle.text = card.title ?: ""
                binding.tvTitle.setTextColor(block.textColor)
                binding.tvSource.visibility = if (card.source.isNullOrEmpty()) GONE else VISIBLE
                binding.tvSource.text = card.source ?: ""
                binding.tvSource.setTextColor(block.textColor)
                // canProceed looks up MainActivity from the item view when it is called, and
                // returns false when the activity reports that this card needs a paywall.
                binding.videoView.setData(card, object : VideoPlayerView.ClickInterceptor {
                    override fun canProceed(): Boolean {
                        val mainActivity: MainActivity = holder.itemView.activity() as MainActivity
                        return !mainActivity.shouldShowPaywall(card)
                    }
                })
                binding.bShare.setOnClickListener { Utility.getInstance().shareArticle(card, binding.root.context) }
                binding.bShare.imageTintList = ColorStateList.valueOf(Configuration.getBlockSecondaryColor())
                binding.bBookmark.imageTintList = ColorStateList.valueOf(Configuration.getBlockSecondaryColor())
                binding.bBookmark.setImageResource(if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill else R.drawable.bookmark)
                // After the toggle, DbUtil is read again and only this button's icon changes; the
                // adapter is not notified, so nothing else in the row rebinds.
                binding.bBookmark.setOnClickListener {
                    DbUtil.toggleBookmark(card)
                    binding.bBookmark.setImageResource(if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill else R.drawable.bookmark)
                }
            }
            2 -> {
                // Banner ad
                (holder as BannerViewHolder).bindViewHolder(block.bannerAdUnit)
            }
            else -> {
                val binding = (holder as AudioViewHolder).binding
                holder.itemView.backgroundTintList = ColorStateList.valueOf(block.backgroundColor)
                binding.imageView.shapeAppearanceModel = block.getThumbShapeAppearanceModel(binding.root.context)
                // The ViewModel is fetched when the item is tapped, not during binding.
                holder.itemView.setOnClickListener {
                    val mainViewModel = ViewModelProvider(binding.root.activity() as MainActivity)[MainViewModel::class.java]
                    mainViewModel.setAudioPlayer(block.audioPlayerCards, card)
                }
                binding.titleTextView.text = card.title ?: ""
                binding.titleTextView.setTextColor(block.textColor)
                // The flag is hidden when null or empty, but its color and text are still set.
                // uppercase() without a locale uses the invariant locale, unlike the
                // default-locale call in AudioSliderAdapter.
                binding.flagTextView.visibility = if (card.flags.isNullOrEmpty()) GONE else VISIBLE
                binding.flagTextView.setBackgroundColor(Utility.getInstance().getFlagColor(card.flags))
                binding.flagTextView.text = card.flags?.uppercase() ?: ""
                // Here the source visibility is plain VISIBLE or GONE, without the Configuration
                // setting that AudioSliderAdapter applies.
                binding.sourceTextView.visibility = if (card.source.isNullOrEmpty()) GONE else VISIBLE
                binding.sourceTextView.text = card.source ?: ""
                binding.sourceTextView.setTextColor(block.textColor)
                binding.dateTextView.text = card.getTimeStamp(binding.root.context)
                binding.dateTextView.setTextColor(block.textColor)
                // Audio rows always show the play icon as a speaker drawable on the block's accent
                // color.
                binding.playIconImageView.visibility = VISIBLE
                binding.playIconImageView.setImageResource(R.drawable.ic_speaker)
                binding.playIconImageView.setBackgroundColor(block.accentColor)
                // audio_bg stays in the image until the thumbnail loads, and without one (null or
                // empty, which Picasso refuses).
                Picasso.get().load(card.thumbnail?.ifEmpty { null }).placeholder(R.drawable.audio_bg).into(binding.imageView)
                binding.shareButton.setOnClickListener{
                    Utility.getInstance().shareArticle(card, binding.root.context)
                }
                // Share and save icons take the global secondary color rather than the block's
                // text color.
                binding.shareButton.imageTintList = ColorStateList.valueOf(Configuration.getBlockSecondaryColor())
                binding.saveButton.imageTintList = ColorStateList.valueOf(Configuration.getBlockSecondaryColor())
                binding.saveButton.setImageResource(if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill else R.drawable.bookmark)
                binding.saveButton.setOnClickListener{
                    DbUtil.toggleBookmark(card)
                    binding.saveButton.setImageResource(if (DbUtil.isBookmarked(card.uuid)) R.drawable.bookmark_fill else R.drawable.bookmark)
                }
            }
        }
    }
}
