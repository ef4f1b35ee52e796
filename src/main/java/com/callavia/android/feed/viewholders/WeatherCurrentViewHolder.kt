/*
 * Renders a current-weather block in the main feed. Each bind applies the block's colours and
 * title, then subscribes to the hourly and daily weather streams of the activity-scoped
 * MainViewModel. The first hourly entry fills the temperature, icon and short conditions. The
 * first daily entry fills the location, description and high/low.
 */
package com.callavia.android.feed.viewholders

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.activities.MainActivity
import com.callavia.android.databinding.BlockWeatherCurrentBinding
import com.callavia.android.global.MainViewModel
import com.callavia.android.models.Block
import com.callavia.android.models.DailyWeather
import com.callavia.android.models.HourlyWeather
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.activity
import com.callavia.android.utilities.WeatherIconClass
import java.util.Locale

/**
 * This class is responsible for displaying weather_current blocks in the MainFeed
 */
class WeatherCurrentViewHolder(private val binding: BlockWeatherCurrentBinding) :
    RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {
    /**
     * The observers of the last bind, removed when the holder is bound again so that a holder
     * observes only once.
     */
    private var hourlyObserver: Observer<List<HourlyWeather>>? = null
    private var dailyObserver: Observer<List<DailyWeather>>? = null

    override fun bindViewHolder(block: Block) {
        binding.clMain.setBackgroundColor(block.blockBackgroundColor)

        // An empty or null title hides the title view. A non-empty title is made visible again
        // because a recycled holder may have hidden it.
        if (block.title.isNullOrEmpty()) {
            binding.tvTitle.visibility = View.GONE
        } else {
            binding.tvTitle.text = block.title
            binding.tvTitle.setTextColor(Configuration.getBlockTitleColor())
            binding.tvTitle.visibility = View.VISIBLE
        }
        binding.vAccent.visibility = block.accentBarVisibility
        binding.vAccent.setBackgroundColor(block.accentColor)
        binding.tvLocation.setTextColor(block.blockTextColor)
        binding.tvWeatherIcon.setTextColor(block.accentTextColor)
        binding.tvTemperature.setTextColor(block.blockTextColor)
        binding.tvShortDescription.setTextColor(block.blockTextColor)
        binding.tvHiLo.setTextColor(block.blockTextColor)
        binding.tvDescription.setTextColor(block.blockTextColor)

        // we need to get the main activity in order to get the viewModel
        val activity = itemView.activity() as MainActivity
        // Scoping to the activity returns the same MainViewModel instance that the activity and
        // the other feed holders use, so weather loaded elsewhere reaches this block.
        val viewModel = ViewModelProvider(activity).get(MainViewModel::class.java)
        val hourlyWeather = viewModel.hourlyWeather
        // The previous observer is passed in and the returned one is kept, so the next bind can
        // replace it.
        hourlyObserver = hourlyWeather.observeInPlaceOf(hourlyObserver, activity) { hourlyWeathers ->
            if (hourlyWeathers.isNotEmpty()) {
                // Only the first hourly entry is shown. An empty list leaves these views with
                // whatever text they already had.
                val weather = hourlyWeathers[0]
                binding.tvTemperature.text = String.format(Locale.getDefault(), "%d°", weather.temperature)
                // The typeface is set before the text because the text is a glyph from the weather
                // icon font, looked up from the entry's icon code.
                binding.tvWeatherIcon.typeface = Utility.getInstance().getWeatherIconTypeface(itemView.context)
                binding.tvWeatherIcon.text = WeatherIconClass.getWeatherIconInstance(itemView.context).getIcon(weather.icon_code)
                binding.tvShortDescription.text = weather.conditions
            }
        }
        val dailyWeather = viewModel.dailyWeather
        dailyObserver = dailyWeather.observeInPlaceOf(dailyObserver, activity) { dailyWeathers ->
            if (dailyWeathers.isNotEmpty()) {
                val weather = dailyWeathers[0]
                binding.tvLocation.text = String.format("%s, %s", weather.city, weather.state)
                binding.tvDescription.text = weather.description
                // With high_temp 72 and low_temp 55, this shows "H:72° L:55°".
                binding.tvHiLo.text = String.format(Locale.getDefault(), "H:%d° L:%d°", weather.high_temp, weather.low_temp)
            }
        }


    }
}
