/*
 * Declares daily and hourly weather lookups by zipcode as suspend calls returning model lists.
 */
package com.callavia.android.repository

import com.callavia.android.models.DailyWeather
import com.callavia.android.models.HourlyWeather

interface WeatherRepository {
    suspend fun getDailyWeather(zipcode: String): List<DailyWeather>

    suspend fun getHourlyWeather(zipcode: String): List<HourlyWeather>
}
