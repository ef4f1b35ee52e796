/*
 * Turns a list of feed blocks into rows. setValues stores the blocks after fillBlockWithAdCards
 * and redraws every row. getItemViewType turns each block's style_2 into a position in styles, and
 * onCreateViewHolder turns that position back into a style to pick a holder and layout.
 * onBindViewHolder then gives the holder either the whole block or only its banner ad unit. Both
 * lookups read the same styles list, so a new style needs an entry in styles and a branch in
 * onCreateViewHolder, or its rows stay empty.
 */
package com.callavia.android.feed.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.databinding.BlockAlertBinding
import com.callavia.android.databinding.BlockBreakingNewsBinding
import com.callavia.android.databinding.BlockCardsBinding
import com.callavia.android.databinding.BlockLiveVideoBinding
import com.callavia.android.databinding.BlockMegaSliderBinding
import com.callavia.android.databinding.BlockPinnedContentBinding
import com.callavia.android.databinding.BlockSuggestBinding
import com.callavia.android.databinding.BlockUtilityImageBinding
import com.callavia.android.databinding.BlockUtilityTextBinding
import com.callavia.android.databinding.BlockWeatherCurrentBinding
import com.callavia.android.databinding.BlockWeatherCustomBinding
import com.callavia.android.databinding.BlockWeatherGlimpseBinding
import com.callavia.android.databinding.BlockWeatherHourlyBinding
import com.callavia.android.databinding.BlockWeatherWeekBinding
import com.callavia.android.databinding.ItemBannerAdBinding
import com.callavia.android.feed.viewholders.AlertViewHolder
import com.callavia.android.feed.viewholders.AudioSliderViewHolder
import com.callavia.android.feed.viewholders.BannerViewHolder
import com.callavia.android.feed.viewholders.BreakingNewsViewHolder
import com.callavia.android.feed.viewholders.ContinueWatchingViewHolder
import com.callavia.android.feed.viewholders.ExtendedViewHolder
import com.callavia.android.feed.viewholders.FeatureViewHolder
import com.callavia.android.feed.viewholders.HeadlinePreviewViewHolder
import com.callavia.android.feed.viewholders.HeadlineViewHolder
import com.callavia.android.feed.viewholders.HorizontalSliderViewHolder
import com.callavia.android.feed.viewholders.LiveVideoViewHolder
import com.callavia.android.feed.viewholders.MainFeedViewHolder
import com.callavia.android.feed.viewholders.MegaSliderViewHolder
import com.callavia.android.feed.viewholders.MegaViewHolder
import com.callavia.android.feed.viewholders.NotificationSliderViewHolder
import com.callavia.android.feed.viewholders.NotificationViewHolder
import com.callavia.android.feed.viewholders.PinnedContentViewHolder
import com.callavia.android.feed.viewholders.PlayerViewHolder
import com.callavia.android.feed.viewholders.PortraitViewHolder
import com.callavia.android.feed.viewholders.SquareViewHolder
import com.callavia.android.feed.viewholders.SuggestViewHolder
import com.callavia.android.feed.viewholders.TwoColumnViewHolder
import com.callavia.android.feed.viewholders.UtilityImageViewHolder
import com.callavia.android.feed.viewholders.UtilityTextViewHolder
import com.callavia.android.feed.viewholders.VideoSliderViewHolder
import com.callavia.android.feed.viewholders.WeatherCurrentViewHolder
import com.callavia.android.feed.viewholders.WeatherCustomViewHolder
import com.callavia.android.feed.viewholders.WeatherGlimpseViewHolder
import com.callavia.android.feed.viewholders.WeatherHourlyViewHolder
import com.callavia.android.feed.viewholders.WeatherWeekViewHolder
import com.callavia.android.models.Block
import com.callavia.android.utilities.Constants
import com.callavia.android.utilities.fillBlockWithAdCards

/**
 * The feed of Home and the section feeds: one row per block, its holder picked by style_2.
 */
class MainFeedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty, so the feed has no rows until the first setValues. It is replaced as a whole
     * on each call and read by position in getItemViewType and onBindViewHolder.
     */
    private var blocks: List<Block> = emptyList()

    /**
     * The view type is the style's index here; an unknown style gets -1 and an empty row.
     */
    private val styles = listOf(
        Constants.ALERT_BANNER, Constants.BREAKING_NEWS, Constants.LIVE_VIDEO, Constants.PINNED_CONTENT,
        Constants.BANNER, Constants.YOUR_STORIES_SUGGEST, Constants.CONTINUE_WATCHING,
        Constants.WEATHER_CURRENT, Constants.WEATHER_HOURLY, Constants.WEATHER_WEEK,
        Constants.WEATHER_GLIMPSE, Constants.WEATHER_CUSTOM, Constants.HEADLINE,
        Constants.HEADLINE_WITH_PREVIEW, Constants.FEATURE, Constants.EXTENDED_DETAILS, Constants.MEGA,
        Constants.MEGA_SLIDER, Constants.HORIZONTAL_SLIDER, Constants.VIDEO_SLIDER, Constants.AUDIO_SLIDER,
        Constants.PORTRAIT, Constants.SQUARE, Constants.TWO_COLUMN, Constants.PLAYER,
        Constants.NOTIFICATION_TOPICS, Constants.NOTIFICATION_SLIDER, Constants.UTILITY_TEXT,
        Constants.UTILITY_IMAGE,
    )

    /**
     * Holds a bare View with no size or content. Neither branch in onBindViewHolder matches it, so
     * nothing is ever bound to it.
     */
    private class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The whole list is swapped with no diff, so every visible row is rebound and every view type
     * is computed again.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setValues(values: List<Block>) {
        // Banner cards go into the blocks' assets as the ad settings ask.
        blocks = fillBlockWithAdCards(values)
        notifyDataSetChanged()
    }

    /**
     * Counts the list returned by fillBlockWithAdCards, not the list passed to setValues.
     */
    override fun getItemCount(): Int = blocks.size

    /**
     * indexOf compares with equals and returns the first match. For example, a block whose style_2
     * equals Constants.WEATHER_HOURLY gets 8, its place in styles counting from ALERT_BANNER at 0.
     * A null or unlisted style gets -1.
     */
    override fun getItemViewType(position: Int): Int = styles.indexOf(blocks[position].style_2)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The inflater comes from the parent's context, so rows take the theme of the list that
        // holds them.
        val inflater = LayoutInflater.from(parent.context)
        // Inflates a new BlockCardsBinding on each call, so every card-style holder gets its own
        // views even though many styles share this layout.
        fun cards() = BlockCardsBinding.inflate(inflater, parent, false)
        // getOrNull turns -1, or any index past the end, into null, so an unknown style falls to
        // the else branch instead of throwing.
        return when (styles.getOrNull(viewType)) {
            Constants.ALERT_BANNER -> AlertViewHolder(BlockAlertBinding.inflate(inflater, parent, false))
            Constants.BREAKING_NEWS -> BreakingNewsViewHolder(BlockBreakingNewsBinding.inflate(inflater, parent, false))
            Constants.LIVE_VIDEO -> LiveVideoViewHolder(BlockLiveVideoBinding.inflate(inflater, parent, false))
            Constants.PINNED_CONTENT -> PinnedContentViewHolder(BlockPinnedContentBinding.inflate(inflater, parent, false))
            // Banner rows use the ad layout and, unlike the other rows, are bound only with the
            // block's ad unit.
            Constants.BANNER -> BannerViewHolder(ItemBannerAdBinding.inflate(inflater, parent, false))
            Constants.YOUR_STORIES_SUGGEST -> SuggestViewHolder(BlockSuggestBinding.inflate(inflater, parent, false))
            // Styles whose holders take cards() share one layout and differ only in how each
            // holder fills it.
            Constants.CONTINUE_WATCHING -> ContinueWatchingViewHolder(cards())
            Constants.WEATHER_CURRENT -> WeatherCurrentViewHolder(BlockWeatherCurrentBinding.inflate(inflater, parent, false))
            Constants.WEATHER_HOURLY -> WeatherHourlyViewHolder(BlockWeatherHourlyBinding.inflate(inflater, parent, false))
            Constants.WEATHER_WEEK -> WeatherWeekViewHolder(BlockWeatherWeekBinding.inflate(inflater, parent, false))
            Constants.WEATHER_GLIMPSE -> WeatherGlimpseViewHolder(BlockWeatherGlimpseBinding.inflate(inflater, parent, false))
            Constants.WEATHER_CUSTOM -> WeatherCustomViewHolder(BlockWeatherCustomBinding.inflate(inflater, parent, false))
            Constants.HEADLINE -> HeadlineViewHolder(cards())
            Constants.HEADLINE_WITH_PREVIEW -> HeadlinePreviewViewHolder(cards())
            Constants.FEATURE -> FeatureViewHolder(cards())
            Constants.EXTENDED_DETAILS -> ExtendedViewHolder(cards())
            Constants.MEGA -> MegaViewHolder(cards())
            Constants.MEGA_SLIDER -> MegaSliderViewHolder(BlockMegaSliderBinding.inflate(inflater, parent, false))
            Constants.HORIZONTAL_SLIDER -> HorizontalSliderViewHolder(cards())
            Constants.VIDEO_SLIDER -> VideoSliderViewHolder(cards())
            Constants.AUDIO_SLIDER -> AudioSliderViewHolder(cards())
            Constants.PORTRAIT -> PortraitViewHolder(cards())
            Constants.SQUARE -> SquareViewHolder(cards())
            Constants.TWO_COLUMN -> TwoColumnViewHolder(cards())
            Constants.PLAYER -> PlayerViewHolder(cards())
            Constants.NOTIFICATION_TOPICS -> NotificationViewHolder(cards())
            Constants.NOTIFICATION_SLIDER -> NotificationSliderViewHolder(cards())
            Constants.UTILITY_TEXT -> UtilityTextViewHolder(BlockUtilityTextBinding.inflate(inflater, parent, false))
            Constants.UTILITY_IMAGE -> UtilityImageViewHolder(BlockUtilityImageBinding.inflate(inflater, parent, false))
            else -> EmptyViewHolder(View(parent.context))
        }
    }

    /**
     * Runs for each row coming into view, including rows reused from another position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each row is bound from the current list, so after setValues a reused holder shows the
        // new block at its position.
        val block = blocks[position]
        // The first matching branch wins. Holders that match neither branch, such as
        // EmptyViewHolder, are left unbound.
        when (holder) {
            is MainFeedViewHolder -> holder.bindViewHolder(block)
            is BannerViewHolder -> holder.bindViewHolder(block.bannerAdUnit)
        }
    }
}
