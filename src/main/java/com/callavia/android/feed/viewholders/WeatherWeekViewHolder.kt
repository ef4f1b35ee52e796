/*
 * Shows a weekly forecast block: it styles the header with the block's colors, labels the span as
 * the next 7 days and fills a vertical list with daily weather. The list is fed by the
 * activity-scoped MainViewModel's daily LiveData. Each emission sets the location from the first
 * day and passes the whole list, along with this bind's block, to the adapter. The adapter lives
 * as long as the holder, while the layout manager is reassigned on every bind.
 */
package com.callavia.android.feed.viewholders

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.view.View
import androidx.activity.viewModels
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.R
import com.callavia.android.activities.MainActivity
import com.callavia.android.databinding.BlockWeatherWeekBinding
import com.callavia.android.feed.adapter.DailyWeatherAdapter
import com.callavia.android.global.MainViewModel
import com.callavia.android.models.Block
import com.callavia.android.models.DailyWeather
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.activity

class WeatherWeekViewHolder(val binding: BlockWeatherWeekBinding) : RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {
    /**
     * Created once per holder, so after a rebind it keeps showing the previous items until the new
     * observer calls setItems.
     */
    val adapter = DailyWeatherAdapter()
    /**
     * The observer of the last bind, removed when the holder is bound again so that stale blocks
     * are not applied.
     */
    private var dailyObserver: Observer<List<DailyWeather>>? = null

    @SuppressLint("FragmentLiveDataObserve")
    override fun bindViewHolder(block: Block) {
        binding.apply {
            clMain.setBackgroundColor(block.backgroundColor)
            if (block.title.isNullOrEmpty()) tvTitle.visibility = View.GONE
            else {
                tvTitle.text = block.title
                tvTitle.setTextColor(Configuration.getBlockTitleColor())
                tvTitle.visibility = View.VISIBLE
            }

            vAccent.visibility = block.accentBarVisibility
            vAccent.setBackgroundColor(block.accentColor)

            tvLocation.setTextColor(block.blockTextColor)
            tvDays.setTextColor(block.blockTextColor)
            // Fills the string resource's format argument with a fixed 7 rather than with the size
            // of the daily list.
            tvDays.text = String.format(root.context.getString(R.string.next_s_days), 7)
            ImageViewCompat.setImageTintList(ivLocation, ColorStateList.valueOf(block.blockTextColor))

            (itemView.activity() as MainActivity).apply {
                // The model is scoped to MainActivity, and the observer lives as long as the
                // activity or until the holder is bound again.
                val mainViewModel : MainViewModel by viewModels()
                // The location updates only for a non-empty list, but the adapter always receives
                // the list, even an empty one, together with this bind's block.
                dailyObserver = mainViewModel.dailyWeather.observeInPlaceOf(dailyObserver, this) { dailyWeathers ->
                    if (dailyWeathers.isNotEmpty()) {
                        val dailyWeather = dailyWeathers.get(0)
                        tvLocation.text = String.format("%s, %s", dailyWeather.city, dailyWeather.state)
                    }

                    adapter.setItems(dailyWeathers, block)
                }
            }

            // The default LinearLayoutManager lays the days out vertically; a new one is set on
            // each bind.
            rvWeatherDays.layoutManager = LinearLayoutManager(itemView.context)
            rvWeatherDays.adapter = adapter
        }
    }
}
