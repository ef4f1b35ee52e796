/*
 * Fetches hourly and daily forecasts for a zipcode and turns a JSON array body into model lists.
 * Each method suspends with suspendCoroutine and queues a VolleyGetRequest carrying the
 * continuation and a listener. The listener resumes with the parsed list, or with the exception
 * raised while parsing. The methods share only the queue and baseUrl and differ in the query they
 * send.
 */
package com.callavia.android.repository

import com.callavia.android.utilities.Utility
import android.net.Uri
import android.util.Log
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.callavia.android.models.DailyWeather
import com.callavia.android.models.HourlyWeather
import com.callavia.android.utilities.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class WeatherRepositoryImpl @Inject constructor(private val requestQueue: RequestQueue) : WeatherRepository {

    /**
     * Ends at v1 with no trailing slash, so callers add a path starting with "/"; the host value
     * is joined with no separator here too.
     */
    private val baseUrl = "https://${Utility.getBaseUrlWithoutPrefix()}tncms/webservice/v1"

    override suspend fun getHourlyWeather(zipcode: String): List<HourlyWeather> {
        return suspendCoroutine { continuation ->
            val successListener = Response.Listener { response: String? ->
                Log.d("hourlyWeather", response)
                // The body must be a top-level JSON array: an object body makes Gson throw, a null
                // body fails the !! below, and an empty body makes fromJson return null, which
                // fails the non-null List type; each is resumed as an exception.
                try {
                    val gson = Gson()
                    val type =
                        object : TypeToken<ArrayList<HourlyWeather>>() {}.type
                    val hourly: List<HourlyWeather> = gson.fromJson(response!!.toString(), type)
                    continuation.resume(hourly)
                } catch (e: Exception) {
                    continuation.resumeWithException(e)
                }
            }

            // The hourly query sends type=hourly and period 48 and names no vendor, unlike the
            // daily query.
            val url = Uri.parse("${baseUrl}/weather/forecast").buildUpon()
                .appendQueryParameter("type", "hourly")
                .appendQueryParameter("period", "48")
                .appendQueryParameter("zipcode", zipcode)
                .build()

            val request = VolleyGetRequest(url, continuation, successListener)

            requestQueue.add(request)
        }
    }

    override suspend fun getDailyWeather(zipcode: String): List<DailyWeather> {
        return suspendCoroutine { continuation ->
            val successListener = Response.Listener { response: String? ->
                Log.d("dailyWeather", response)
                try {
                    val gson = Gson()
                    val type =
                        object : TypeToken<ArrayList<DailyWeather>>() {}.type
                    val daily: List<DailyWeather> = gson.fromJson(response!!.toString(), type)
                    continuation.resume(daily)
                } catch (e: Exception) {
                    continuation.resumeWithException(e)
                }
            }

            // The daily query adds vendor=noaa; for example, zipcode 12345 gives
            // .../weather/forecast?vendor=noaa&type=daily&period=7&zipcode=12345.
            val url = Uri.parse("${baseUrl}/weather/forecast").buildUpon()
                .appendQueryParameter("vendor", "noaa")
                .appendQueryParameter("type", "daily")
                .appendQueryParameter("period", "7")
                .appendQueryParameter("zipcode", zipcode)
                .build()

            val request = VolleyGetRequest(url, continuation, successListener)

            requestQueue.add(request)
        }
    }
}
