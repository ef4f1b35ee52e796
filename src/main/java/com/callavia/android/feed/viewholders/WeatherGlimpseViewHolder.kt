/*
 * Renders one feed block: a title and colors taken from the block, one story card shown as a video
 * player or a tapped-to-open thumbnail, and a weather panel that switches between today and
 * tomorrow. bindViewHolder styles the views, fills the card and wires the day toggles, then
 * subscribes to hourly and daily weather in the activity-scoped MainViewModel. Each subscription
 * stores its list in holder fields and calls updateWeather with the remembered day choice.
 * updateWeather reads those fields through getTodayWeather and getTomorrowWeather, so the weather
 * text changes only after data has arrived.
 */
package com.callavia.android.feed.viewholders

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.squareup.picasso.Picasso
import com.callavia.android.R
import com.callavia.android.activities.MainActivity
import com.callavia.android.databinding.BlockWeatherGlimpseBinding
import com.callavia.android.global.MainViewModel
import com.callavia.android.mediaplayer.VideoPlayerView
import com.callavia.android.models.Block
import com.callavia.android.models.Card
import com.callavia.android.models.DailyWeather
import com.callavia.android.models.HourlyWeather
import com.callavia.android.utilities.Configuration
import com.callavia.android.utilities.OpenAssetUtils
import com.callavia.android.utilities.activity
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import androidx.recyclerview.widget.RecyclerView

class WeatherGlimpseViewHolder(private val binding: BlockWeatherGlimpseBinding) : RecyclerView.ViewHolder(binding.root), MainFeedViewHolder {
    /**
     * The day chosen last, read back by both observers so new data redraws the same day;
     * bindViewHolder does not reset it, so a reused holder keeps its earlier choice.
     */
    private var isTomorrow = false
    /**
     * Set only from a non-empty daily list and never cleared, so a later empty list leaves the
     * previous value shown.
     */
    private var weatherToday: DailyWeather? = null
    /**
     * Set only when a daily list has at least two entries; a one-entry list keeps whatever value
     * it held before.
     */
    private var weatherTomorrow: DailyWeather? = null
    /**
     * Its first entry counts as today and is the reference day for isToday.
     */
    private var hourlyWeatherList: List<HourlyWeather> = ArrayList()
    /**
     * The observers of the last bind, removed when the holder is bound again so that a holder
     * observes only once.
     */
    private var hourlyObserver: Observer<List<HourlyWeather>>? = null
    private var dailyObserver: Observer<List<DailyWeather>>? = null
    override fun bindViewHolder(block: Block) {
        // The block drives every color in this holder; the many views below all share its text
        // color so labels, values and dividers match.
        binding.clMain.setBackgroundColor(block.getBackgroundColor())

        //*******SET TITLE AND COLOR for each TextView
        if (block.title != null && !block.title.isEmpty()) {
            binding.tvTitle.text = block.title
            binding.tvTitle.setTextColor(Configuration.getBlockTitleColor())
            binding.tvTitle.visibility = View.VISIBLE
        } else {
            binding.tvTitle.visibility = View.GONE
        }

        binding.vAccent.visibility = block.getAccentBarVisibility()
        binding.vAccent.setBackgroundColor(block.getAccentColor())
        binding.tvLocation.setTextColor(block.getBlockTextColor())
        // The location icon is tinted with the same text color so it matches the location label.
        ImageViewCompat.setImageTintList(binding.ivLocation, ColorStateList.valueOf(block.getBlockTextColor()))
        binding.tvDateLabel.setTextColor(block.getBlockTextColor())
        binding.tvDate.setTextColor(block.getBlockTextColor())
        binding.tvTemperature.setTextColor(block.getBlockTextColor())
        binding.tvDegrees.setTextColor(block.getBlockTextColor())
        binding.tvConditions.setTextColor(block.getBlockTextColor())
        binding.tvHighLowTemp.setTextColor(block.getBlockTextColor())
        binding.tvToday.setTextColor(block.getBlockTextColor())
        binding.tvTomorrow.setTextColor(block.getBlockTextColor())
        binding.divider.setBackgroundColor(block.getBlockTextColor())
        binding.tvStoryLabel.setTextColor(block.getBlockTextColor())
        binding.tvStoryHeader.setTextColor(block.getBlockTextColor())
        binding.tvTimeAgo.setTextColor(block.getBlockTextColor())
        binding.horDivider1.setBackgroundColor(block.getBlockTextColor())
        binding.divider.setBackgroundColor(block.getBlockTextColor())
        binding.horDivider2.setBackgroundColor(block.getBlockTextColor())
        binding.horDivider3.setBackgroundColor(block.getBlockTextColor())
        binding.horDivider4.setBackgroundColor(block.getBlockTextColor())
        binding.horDivider5.setBackgroundColor(block.getBlockTextColor())
        binding.tvSunrise.setTextColor(block.getBlockTextColor())
        binding.tvSunset.setTextColor(block.getBlockTextColor())
        binding.tvRain.setTextColor(block.getBlockTextColor())
        binding.tvHumidity.setTextColor(block.getBlockTextColor())
        binding.tvWind.setTextColor(block.getBlockTextColor())
        binding.tvUvIndex.setTextColor(block.getBlockTextColor())
        binding.tvSunriseLabel.setTextColor(block.getBlockTextColor())
        binding.tvSunsetLabel.setTextColor(block.getBlockTextColor())
        binding.tvHumidityLabel.setTextColor(block.getBlockTextColor())
        binding.tvWindLabel.setTextColor(block.getBlockTextColor())
        binding.tvRainLabel.setTextColor(block.getBlockTextColor())
        binding.tvUvIndexLabel.setTextColor(block.getBlockTextColor())


        // Only the first asset is shown; if it is null or the list is empty, the story views keep
        // what an earlier bind put there.
        if (!block.assets.isEmpty()) {
            val card = block.assets[0]
            if (card != null) {

                binding.tvStoryHeader.text = card.title
                binding.tvTimeAgo.text = getTimeAgoText(itemView.context, card)

                // Videos go to the player and hide the thumbnail; any other type shows a
                // Picasso-loaded thumbnail instead.
                if (card.type == "video") {
                    binding.videoView.visibility = View.VISIBLE
                    binding.ivThumbnail.visibility = View.INVISIBLE
                    binding.videoView.visibility = View.VISIBLE

                    binding.videoView.setData(card, object : VideoPlayerView.ClickInterceptor {
                        override fun canProceed(): Boolean {
                            // The activity is looked up when the player asks, and the answer is
                            // false whenever MainActivity reports that a paywall should be shown
                            // for this card.
                            return !(activity(binding.root) as MainActivity).shouldShowPaywall(card)
                        }
                    })

                } else {
                    binding.videoView.visibility = View.GONE
                    binding.ivThumbnail.visibility = View.VISIBLE
                    Picasso.get().load(card.getImageUrl()).into(binding.ivThumbnail)
                    // The thumbnail and the header both open the card with the block's style_2
                    // value.
                    binding.ivThumbnail.setOnClickListener { OpenAssetUtils.openAsset(itemView.context, card, block.style_2) }
                    binding.tvStoryHeader.setOnClickListener { OpenAssetUtils.openAsset(itemView.context, card, block.style_2) }
                }
            }
        }


        // Both the label and the icon of each day act as the toggle, and each passes a fixed day
        // to updateWeather.
        binding.tvToday.setOnClickListener { updateWeather(false) }

        binding.tvTomorrow.setOnClickListener { updateWeather(true) }

        binding.ivToday.setOnClickListener { updateWeather(false) }
        binding.ivTomorrow.setOnClickListener { updateWeather(true) }

        val mainActivity = activity(itemView) as MainActivity
        // ViewModelProvider scoped to the activity returns one MainViewModel per activity, so
        // every holder in the feed shares the same weather data.
        val viewModel = ViewModelProvider(mainActivity).get(MainViewModel::class.java)

        // Each hourly emission replaces the whole list and redraws whichever day is currently
        // chosen.
        hourlyObserver = viewModel.hourlyWeather.observeInPlaceOf(hourlyObserver, mainActivity) { hourlyWeather ->
            hourlyWeatherList = hourlyWeather

            updateWeather(isTomorrow)

        }

        // Entry 0 of the daily list supplies the location and today's figures, entry 1 supplies
        // tomorrow's; for example, a one-entry list updates today and the location only.
        dailyObserver = viewModel.dailyWeather.observeInPlaceOf(dailyObserver, mainActivity) { dailyWeather ->
            if (!dailyWeather.isEmpty()) {
                //Should be the first entry. Has city, state and temp high/low
                val weather = dailyWeather[0]
                // Produces text like "Springfield, IL" from the city and state fields.
                binding.tvLocation.text = String.format("%s, %s", weather.city, weather.state)
            }

            if (!dailyWeather.isEmpty()) {
                weatherToday = dailyWeather[0]
            }

            if (dailyWeather.size > 1) {
                weatherTomorrow = dailyWeather[1]
            }

            updateWeather(isTomorrow)

        }
    }

    /**
     * Stores the choice first so later observer emissions keep it, then styles the chosen day bold
     * with a blue icon tint and clears the tint on the other.
     */
    private fun updateWeather(tomorrow: Boolean) {
        isTomorrow = tomorrow
        var dailyWeather: DailyWeather? = null
        var hourlyWeather: HourlyWeather? = null
        if (tomorrow) {
            hourlyWeather = getTomorrowWeather()
            dailyWeather = weatherTomorrow

            binding.tvToday.setTypeface(null, Typeface.NORMAL)
            binding.tvTomorrow.setTypeface(null, Typeface.BOLD)

            binding.tvDateLabel.setText(R.string.tomorrow)

            binding.ivTomorrow.imageTintList = ColorStateList.valueOf(Color.BLUE)
            binding.ivToday.imageTintList = null
        } else {
            hourlyWeather = getTodayWeather()
            dailyWeather = weatherToday
            binding.tvToday.setTypeface(null, Typeface.BOLD)
            binding.tvTomorrow.setTypeface(null, Typeface.NORMAL)
            binding.tvDateLabel.setText(R.string.today)

            binding.ivTomorrow.imageTintList = null
            binding.ivToday.imageTintList = ColorStateList.valueOf(Color.BLUE)

        }

        // With no hourly entry, as before the first emission, the date, conditions and temperature
        // keep their previous text.
        if (hourlyWeather != null) {

            // In an English locale this formats a date as, for example, "Tue, March 5".
            val format = SimpleDateFormat("EEE, MMMM d", Locale.getDefault())

            val dateDisplayed = format.format(hourlyWeather.date)
            binding.tvDate.text = dateDisplayed
            binding.tvConditions.text = hourlyWeather.conditions
            binding.tvTemperature.text = hourlyWeather.temperature.toString()
        }

        if (dailyWeather != null) {
            // A high of 78 and a low of 61 yield "H:78 L:61".
            binding.tvHighLowTemp.text = String.format(Locale.getDefault(), "H:%d L:%d", dailyWeather.high_temp, dailyWeather.low_temp)


            binding.tvSunrise.text = dailyWeather.sunrise
            binding.tvSunset.text = dailyWeather.sunset
            // The doubled percent sign emits a literal one: a chance of 40 shows as "40%".
            binding.tvRain.text = String.format("%s%%", dailyWeather.precip_chance)
            binding.tvHumidity.text = String.format("%s%%", dailyWeather.humidity)
            // Direction then speed and unit, for example "NW 12mph".
            binding.tvWind.text = String.format("%s %smph", dailyWeather.wind_direction, dailyWeather.wind_speed)
            binding.tvUvIndex.text = dailyWeather.uv_index
        }
    }

    /**
     * Compares day of year with the first hourly entry rather than the clock, using the default
     * time zone; callers must ensure the list is not empty.
     */
    private fun isToday(weather: HourlyWeather): Boolean {
        val weatherFirst = hourlyWeatherList[0]
        val calToday = Calendar.getInstance()
        calToday.time = weatherFirst.date

        val calWeather = Calendar.getInstance()
        calWeather.time = weather.date

        return calToday.get(Calendar.DAY_OF_YEAR) == calWeather.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * Returns the first entry falling on a different day from entry 0; for hours 22:00, 23:00 and
     * 00:00 the third entry is returned, and a list within one day yields null.
     */
    private fun getTomorrowWeather(): HourlyWeather? {
        for (weather in hourlyWeatherList) {
            if (!isToday(weather)) {
                return weather
            }
        }

        return null
    }

    private fun getTodayWeather(): HourlyWeather? {
        // An empty list yields null, which makes updateWeather skip the hourly fields.
        if (hourlyWeatherList.isEmpty()) return null

        return hourlyWeatherList[0]
    }

    /**
     * Parses the card's pubDate, takes the whole minutes elapsed and chooses a minutes, hours or
     * days string; any exception, including a null card or an unparseable date, yields an empty
     * string.
     */
    private fun getTimeAgoText(context: Context, card: Card?): String {
        try {
            //Current date time
            val now = Date()

            // The feed's day and month names are English, whatever the device locale.
            val sdf = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US)
            var date: Date? = sdf.parse(card!!.pubDate)
            // A null parse result falls back to now, which gives zero minutes ago.
            if (date == null) date = Date()


            //Calculates time ago, get in minutes
            val min = (now.time - date.time) / 1000 / 60

            // Integer division drives the choice: 150 minutes gives 2 hours, and 1500 minutes
            // gives 25 hours and so 1 day; a future date gives negative minutes and takes this
            // branch.
            if (min < 60) {
                return String.format(Locale.getDefault(),
                        context.getString(R.string.minutes_ago), min)
            }

            val hour = min / 60
            if (hour < 24) {
                return String.format(Locale.getDefault(),
                        context.getString(R.string.hours_ago), hour)
            }

            val days = hour / 24
            return String.format(Locale.getDefault(),
                    context.getString(R.string.days_ago), days)

        } catch (e: Exception) {
            // After logging, control falls through to the empty-string return.
            e.printStackTrace()
        }
        return ""

    }
}
