/*
 * Shows daily forecasts as rows colored from a Block, where tapping a row expands its detail panel
 * and collapses any other. setItems must supply both the forecasts and the Block. Until then the
 * list is empty, so no row is bound and the lateinit block is never read. Expansion is tracked by
 * one stored adapter position, and every toggle rebinds all rows so that both the old and the new
 * row redraw.
 */
package com.callavia.android.feed.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callavia.android.databinding.ItemDailyWeatherBinding
import com.callavia.android.models.Block
import com.callavia.android.models.DailyWeather
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.WeatherIconClass
import java.util.Locale

class DailyWeatherAdapter : RecyclerView.Adapter<DailyWeatherAdapter.DailyWeatherHolder>() {
    /**
     * Owned copy of the forecasts. setItems clears and refills it, so later changes to the
     * caller's list do not reach the adapter.
     */
    private val weatherList: ArrayList<DailyWeather> = ArrayList()
    lateinit var block: Block
    /**
     * NO_POSITION means no row is expanded. At most one row is expanded at a time.
     */
    private var selectedPosition: Int = RecyclerView.NO_POSITION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailyWeatherHolder {
        val binding = ItemDailyWeatherBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return DailyWeatherHolder(binding)
    }

    override fun onBindViewHolder(holder: DailyWeatherHolder, position: Int) {
        val weather = weatherList[position]
        val binding = holder.binding

        binding.tvDate.text = weather.day_name
        binding.tvDate.setTextColor(block.blockTextColor)
        // Temperatures are formatted as whole numbers with a degree sign in the device locale, so
        // 72 renders as 72°.
        binding.tvHighTemp.text = String.format(Locale.getDefault(), "%d°", weather.high_temp)
        binding.tvHighTemp.setTextColor(block.blockTextColor)
        binding.tvLowTemp.text = String.format(Locale.getDefault(), "%d°", weather.low_temp)
        binding.tvLowTemp.setTextColor(block.textColorSecondary)
        binding.tvDescription.text = weather.description
        binding.tvDescription.setTextColor(block.blockTextColor)

        //detail data
        binding.tvRain.text = weather.precip_chance
        binding.tvRain.setTextColor(block.textColorValue)
        binding.tvRainLabel.setTextColor(block.textColorCondition)
        binding.tvHumidity.text = weather.humidity
        binding.tvHumidity.setTextColor(block.textColorValue)
        binding.tvHumidityLabel.setTextColor(block.textColorCondition)
        binding.tvWind.text = weather.wind_speed
        binding.tvWind.setTextColor(block.textColorValue)
        binding.tvWindLabel.setTextColor(block.textColorCondition)
        binding.tvUvIndex.text = weather.uv_index
        binding.tvUvIndex.setTextColor(block.textColorValue)
        binding.tvUvIndexLabel.setTextColor(block.textColorCondition)

        // The icon is drawn as text: a weather font is applied, and icon_code is mapped to the
        // glyph to show.
        binding.tvWeatherIcon.typeface =
            Utility.getInstance().getWeatherIconTypeface(binding.root.context)
        binding.tvWeatherIcon.text =
            WeatherIconClass.getWeatherIconInstance(binding.root.context)
                .getIcon(weather.icon_code)
        binding.tvWeatherIcon.setTextColor(block.blockTextColor)

        holder.itemView.setOnClickListener {
            // The position is read at tap time rather than captured at bind time. Tapping the
            // expanded row clears the selection and tapping any other row moves it: with row 2
            // expanded, tapping 2 gives NO_POSITION and tapping 4 gives 4.
            selectedPosition = if (selectedPosition == holder.bindingAdapterPosition) {
                RecyclerView.NO_POSITION
            } else {
                holder.bindingAdapterPosition
            }
            // A full rebind is used because the previously expanded row, which may be any other
            // row, also has to collapse.
            notifyDataSetChanged()
        }
        // Handle expand/collapse visualization
        if (selectedPosition == holder.bindingAdapterPosition) {
            // Expanded state
            binding.ivChevron.rotation = 90f
            binding.clExpand.visibility = View.VISIBLE
        } else {
            // Collapsed state
            binding.ivChevron.rotation = 0f
            binding.clExpand.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return weatherList.size
    }

    class DailyWeatherHolder(val binding: ItemDailyWeatherBinding) :
        RecyclerView.ViewHolder(binding.root)

    fun setItems(list: List<DailyWeather>, block: Block) {
        weatherList.clear()
        weatherList.addAll(list)
        /**
         * The block is stored before the rebind so every row reads the new colors.
         */
        this.block = block
        notifyDataSetChanged()
    }
}
