/*
 * Shows an hourly weather forecast block: a horizontal list of hours, a header with the selected
 * hour's details, and a summary for the day that hour falls on. Hourly and daily lists come from
 * an activity-scoped MainViewModel and can arrive in either order. hourlyWeatherList drives the
 * date logic in isToday, getTomorrowWeather and the scroll listener. setHour stores its hour in
 * currentSelection, and updateWeather replays that hour when daily data lands, so the high/low and
 * description fill in even when the hourly list came first. The Today/Tomorrow labels jump to the
 * first hour of each day, and the arrow toggles a details panel.
 */
package com.callavia.android.feed.viewholders

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.View
import androidx.activity.viewModels
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.R
import com.callavia.android.activities.MainActivity
import com.callavia.android.databinding.BlockWeatherHourlyBinding
import com.callavia.android.feed.adapter.HourlyWeatherAdapter
import com.callavia.android.global.MainViewModel
import com.callavia.android.models.Block
import com.callavia.android.models.DailyWeather
import com.callavia.android.models.HourlyWeather
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.activity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class WeatherHourlyViewHolder(private val binding: BlockWeatherHourlyBinding) : RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {
    /**
     * Recreated on every bind and assigned before any listener or observer below can use it, which
     * is why lateinit is enough.
     */
    private lateinit var adapter: HourlyWeatherAdapter
    /**
     * The hour last shown by setHour; stays null until the first hourly emission or a tap on an
     * hour.
     */
    private var currentSelection: HourlyWeather? = null
    /**
     * Set from the first two entries of the daily list; a later, shorter list leaves the old
     * values in place.
     */
    private var weatherToday: DailyWeather? = null
    private var weatherTomorrow: DailyWeather? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Replaced by each hourly emission; its entry at index 0 defines which calendar day counts as
     * today.
     */
    private var hourlyWeatherList: List<HourlyWeather> = ArrayList()
    /**
     * Flipped by the arrow through setExpanded; bind itself never calls setExpanded.
     */
    private var isExpanded: Boolean = false
    /**
     * The observers of the last bind, removed when the holder is bound again so that a holder
     * observes only once.
     */
    private var hourlyObserver: Observer<List<HourlyWeather>>? = null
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

            // The block text color styles the header and labels and also tints the location icon,
            // while the details panel uses textDetailsColor on bgDetailsColor.
            tvLocation.setTextColor(block.blockTextColor)
            ImageViewCompat.setImageTintList(ivLocation, ColorStateList.valueOf(block.blockTextColor))
            tvDateLabel.setTextColor(block.blockTextColor)
            tvDate.setTextColor(block.blockTextColor)
            tvTemperature.setTextColor(block.blockTextColor)
            tvDegrees.setTextColor(block.blockTextColor)
            tvConditions.setTextColor(block.blockTextColor)
            tvHighLowTemp.setTextColor(block.blockTextColor)
            tvToday.setTextColor(block.blockTextColor)
            tvTomorrow.setTextColor(block.blockTextColor)
            tvDescription.setTextColor(block.blockTextColor)
            tvReadMore.setTextColor(block.blockTextColor)

            ImageViewCompat.setImageTintList(ivArrow, ColorStateList.valueOf(block.arrowColor))

            clExpand.setBackgroundColor(block.bgDetailsColor)
            vCenter.setBackgroundColor(block.textDetailsColor)
            tvFeelsLike.setTextColor(block.textDetailsColor)
            tvLabelFeelsLike.setTextColor(block.textDetailsColor)
            tvFeelsLikeDegrees.setTextColor(block.textDetailsColor)
            tvHumidity.setTextColor(block.textDetailsColor)
            tvLabelHumidity.setTextColor(block.textDetailsColor)
            tvWindGust.setTextColor(block.textDetailsColor)
            tvLabelWindGust.setTextColor(block.textDetailsColor)
            tvUvIndex.setTextColor(block.textDetailsColor)
            tvLabelUvIndex.setTextColor(block.textDetailsColor)

            // A fresh adapter and layout manager per bind mean a recycled holder shows an empty
            // list until the hourly observer delivers.
            adapter = HourlyWeatherAdapter()

            layoutManager = LinearLayoutManager(clMain.context, RecyclerView.HORIZONTAL, false)
            rvWeatherHours.layoutManager = layoutManager
            rvWeatherHours.adapter = adapter

            // When scrolling stops, the day of the leftmost visible hour decides which label is
            // bold: with the first entry at Mar 3 22:00 and Mar 4 01:00 leftmost, Tomorrow becomes
            // bold.
            rvWeatherHours.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The ?: 0 fallback reads the first entry when no layout manager is set.
                        val firstVisible = hourlyWeatherList[layoutManager?.findFirstVisibleItemPosition() ?: 0]
                        if (isToday(firstVisible)) {
                            binding.tvToday.setTypeface(null, Typeface.BOLD)
                            binding.tvTomorrow.setTypeface(null, Typeface.NORMAL)
                        } else {
                            binding.tvToday.setTypeface(null, Typeface.NORMAL)
                            binding.tvTomorrow.setTypeface(null, Typeface.BOLD)
                        }
                    }
                }
            })

            // The first hour is by definition on today's date; indexOf on it resolves to position
            // 0.
            tvToday.setOnClickListener {
                if (hourlyWeatherList.isNotEmpty()) {
                    adapter.selectPosition(hourlyWeatherList[0])
                    rvWeatherHours.smoothScrollToPosition(hourlyWeatherList.indexOf(hourlyWeatherList[0]))
                }
            }

            // getTomorrowWeather returns null when every hour shares the first entry's day, and
            // then the tap does nothing.
            tvTomorrow.setOnClickListener {
                val tomorrowWeather = getTomorrowWeather()
                if (tomorrowWeather != null) {
                    adapter.selectPosition(tomorrowWeather)
                    rvWeatherHours.smoothScrollToPosition(hourlyWeatherList.indexOf(tomorrowWeather))
                }
            }

            ivArrow.setOnClickListener {
                setExpanded(!isExpanded)
            }

            // The cast requires the hosting activity to be MainActivity, and viewModels() gives
            // the model scoped to that activity, shared by every holder bound in it.
            val activity = itemView.activity()
            val mainViewModel : MainViewModel by (activity as MainActivity).viewModels()
            // Each emission swaps the list, shows its first hour in the header, and hands the
            // adapter a callback so that tapping an hour calls setHour.
            hourlyObserver = mainViewModel.hourlyWeather.observeInPlaceOf(hourlyObserver, activity) { hourlyWeathers ->
                hourlyWeatherList = hourlyWeathers

                // An empty emission leaves the header on whatever hour it last showed.
                if (hourlyWeathers.isNotEmpty()) setHour(hourlyWeathers[0])

                adapter.setItems(hourlyWeathers, block) { weather ->
                    setHour(weather)
                }
            }

            // Each emission sets the location from the first day, stores the today/tomorrow
            // summaries, then reapplies the current hour so its day summary appears.
            dailyObserver = mainViewModel.dailyWeather.observeInPlaceOf(dailyObserver, activity) { dailyWeathers ->
                if (dailyWeathers.isNotEmpty()) {
                    val dailyWeather = dailyWeathers.get(0)
                    tvLocation.text = String.format("%s, %s", dailyWeather.city, dailyWeather.state)
                }

                if (dailyWeathers.isNotEmpty()) weatherToday = dailyWeathers[0]
                if (dailyWeathers.size > 1) weatherTomorrow = dailyWeathers[1]

                updateWeather()
            }
        }
    }

    /**
     * Writes one hour's fields into the header and details panel; for example, humidity 65 becomes
     * "65%" and wind 12 becomes "12mph", and the date uses the default locale, such as "Tue, March
     * 4".
     */
    fun setHour(hourlyWeather: HourlyWeather) {
        currentSelection = hourlyWeather

        binding.tvConditions.text = hourlyWeather.conditions
        binding.tvTemperature.text = hourlyWeather.temperature.toString()
        val sdf = SimpleDateFormat("EEE, MMMM d", Locale.getDefault())
        binding.tvDate.text = sdf.format(hourlyWeather.date)
        binding.tvFeelsLike.text = hourlyWeather.feels_like.toString()
        binding.tvHumidity.text = String.format("%s%%", hourlyWeather.humidity)
        binding.tvWindGust.text = String.format("%smph", hourlyWeather.wind_speed)
        binding.tvUvIndex.text = hourlyWeather.uv_index

        // Any hour not on the first entry's day takes the Tomorrow label and weatherTomorrow's
        // summary; if the matching summary is still null, the high/low and description keep their
        // previous text.
        if (isToday(hourlyWeather)) {
            binding.tvDateLabel.setText(R.string.today)
            if (weatherToday != null) {
                val day = weatherToday
                binding.tvHighLowTemp.text = String.format(Locale.getDefault(), "H:%d L:%d", day?.high_temp, day?.low_temp)
                binding.tvDescription.text = day?.description
            }
        } else {
            binding.tvDateLabel.setText(R.string.tomorrow)
            if (weatherTomorrow != null) {
                val day = weatherTomorrow
                binding.tvHighLowTemp.text = String.format(Locale.getDefault(), "H:%d L:%d", day?.high_temp, day?.low_temp)
                binding.tvDescription.text = day?.description
            }
        }
    }

    /**
     * Expanding shows the details panel, hides "read more", flips the arrow 180 degrees and lets
     * the description run to 10 lines; collapsing reverses all four.
     */
    private fun setExpanded(expand: Boolean) {
        isExpanded = expand
        if (expand) {
            binding.clExpand.visibility = View.VISIBLE
            binding.tvReadMore.visibility = View.GONE
            binding.ivArrow.rotation = 180f
            binding.tvDescription.maxLines = 10
        } else {
            binding.clExpand.visibility = View.GONE
            binding.tvReadMore.visibility = View.VISIBLE
            binding.ivArrow.rotation = 0f
            binding.tvDescription.maxLines = 1
        }
    }

    /**
     * Does nothing until setHour has run at least once.
     */
    private fun updateWeather() {
        currentSelection?.let {
            setHour(it)
        }
    }

    // "Today" is the day of the first hourly entry
    fun isToday(weather : HourlyWeather): Boolean {
        // Needs a non-empty list; compares only DAY_OF_YEAR in the default Calendar's time zone,
        // so Mar 3 22:00 against Mar 3 06:00 gives 62 == 62, which is true.
        val weatherFirst = hourlyWeatherList[0]
        val calToday = Calendar.getInstance().apply { time = weatherFirst.date }
        val calWeather = Calendar.getInstance().apply { time = weather.date }

        return calToday[Calendar.DAY_OF_YEAR] == calWeather[Calendar.DAY_OF_YEAR]
    }

    /**
     * A linear scan in list order, so it returns the earliest hour, as ordered in the list, that
     * falls outside the first entry's day.
     */
    private fun getTomorrowWeather() : HourlyWeather? {
        for (weather in hourlyWeatherList) {
            if (!isToday(weather)) return weather
        }
        return null
    }
}
