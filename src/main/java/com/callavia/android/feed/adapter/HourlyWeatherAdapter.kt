/*
 * Shows a row of hourly forecasts with hour, weather glyph, precipitation chance and temperature,
 * and highlights one selected hour. setItems loads the list along with the styling block and a
 * selection callback. Because the list starts empty, no row binds before setItems has set the
 * lateinit block. Tapping a row calls selectPosition, which stores the hour, runs the callback and
 * redraws all rows, so only the hour whose timestamp matches the selection is styled as selected.
 */
package com.callavia.android.feed.adapter

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.databinding.ItemHourlyWeatherBinding
import com.callavia.android.models.Block
import com.callavia.android.models.HourlyWeather
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.WeatherIconClass
import java.text.SimpleDateFormat
import java.util.Locale

class HourlyWeatherAdapter : RecyclerView.Adapter<HourlyWeatherAdapter.HourlyWeatherHolder>() {

    class HourlyWeatherHolder(var binding: ItemHourlyWeatherBinding)
        : RecyclerView.ViewHolder(binding.root)

    /**
     * The adapter owns this copy, and setItems replaces its contents instead of keeping the
     * caller's list.
     */
    private val weatherList = ArrayList<HourlyWeather>()
    private lateinit var block: Block
    /**
     * The selection survives setItems calls and is compared by timestamp, so a reloaded list still
     * highlights the hour with the same timestamp.
     */
    private var selectedItem: HourlyWeather? = null
    private var listener: ((HourlyWeather) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HourlyWeatherHolder {
        val binding = ItemHourlyWeatherBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HourlyWeatherHolder(binding)
    }

    override fun onBindViewHolder(holder: HourlyWeatherHolder, position: Int) {
        // The "ha" pattern gives the hour and an AM/PM marker, so 15:00 shows as "3PM" in an
        // English locale.
        val weather = weatherList[position]

        // Bind data to the views
        holder.binding.tvHour.text =
            SimpleDateFormat("ha", Locale.getDefault()).format(weather.date)
        holder.binding.tvHour.setTextColor(block.blockTextColor)
        // The glyph text from getIcon only renders as an icon once this weather typeface is set on
        // the view.
        holder.binding.tvWeatherIcon.typeface = Utility.getInstance()
            .getWeatherIconTypeface(holder.itemView.context)
        holder.binding.tvWeatherIcon.text = WeatherIconClass.getWeatherIconInstance(
            holder.itemView.context
        ).getIcon(weather.icon_code)
        holder.binding.tvPrecipChance.text = "${weather.precip_chance}%"
        // %d formats an integer, so a temperature of 21 shows as "21°".
        holder.binding.tvTemperature.text = String.format(Locale.getDefault(),
            "%d°", weather.temperature)

        // If selectedItem is null or weather.timestamp is different from selectedItem.timestamp,
        // then the item is unselected, else it is selected
        if (selectedItem == null || weather.timestamp != selectedItem!!.timestamp) {
            // Both branches set every styled property, so a recycled holder never keeps the
            // previous row's highlight or bold hour.
            holder.binding.llMain.backgroundTintList = ColorStateList.valueOf(
                block.bgColorUnSelected)
            holder.binding.tvHour.setTypeface(null, Typeface.NORMAL)
            holder.binding.tvWeatherIcon.setTextColor(block.textColorRectangleUnSelected)
            holder.binding.tvPrecipChance.setTextColor(block.textColorRectangleUnSelected)
            holder.binding.tvTemperature.setTextColor(block.textColorRectangleUnSelected)
        } else {
            holder.binding.llMain.backgroundTintList = ColorStateList.valueOf(
                block.bgColorSelected)
            holder.binding.tvHour.setTypeface(null, Typeface.BOLD)
            holder.binding.tvWeatherIcon.setTextColor(block.textColorRectangleSelected)
            holder.binding.tvPrecipChance.setTextColor(block.textColorRectangleSelected)
            holder.binding.tvTemperature.setTextColor(block.textColorRectangleSelected)
        }

        // Click listener
        holder.itemView.setOnClickListener {
            selectPosition(weather)
        }
    }

    override fun getItemCount(): Int {
        return weatherList.size
    }

    fun setItems(
        items: List<HourlyWeather>,
        block: Block,
        listener: ((HourlyWeather) -> Unit)?
    ) {
        weatherList.clear()
        weatherList.addAll(items)
        weatherList.also {
            // If no item is selected then select the first hour.
            if (selectedItem == null && it.isNotEmpty())
                // This only fills an empty selection, and the listener is not called for this
                // default pick.
                selectedItem = it[0]
        }
        this.block = block
        this.listener = listener
        // The whole list is redrawn because both the rows and the block's colors may have changed.
        notifyDataSetChanged()
    }

    fun selectPosition(hourlyWeather: HourlyWeather?) {
        this.selectedItem = hourlyWeather
        // A null argument clears the selection without calling the listener, and the full redraw
        // then removes the old highlight.
        hourlyWeather?.let { listener?.invoke(hourlyWeather) }
        notifyDataSetChanged()
    }
}
