/*
 * Fetches app data from remote endpoints through a shared Volley request queue and exposes each
 * fetch as a suspend function. Each method builds a URL and a listener that logs the body and
 * resumes the suspended coroutine with it. It then enqueues a GET or POST request that also
 * receives the continuation. All methods but one return the raw response text; the live schedule
 * is parsed into model objects first.
 */
package com.callavia.android.repository

import com.callavia.android.utilities.Utility
import android.net.Uri
import android.util.Log

import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.callavia.android.models.AlertBanner
import com.callavia.android.utilities.VolleyGetRequest
import com.callavia.android.utilities.VolleyPostRequest

import fr.arnaudguyon.xmltojsonlib.XmlToJson

import javax.inject.Inject

import com.android.volley.RequestQueue

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class MainRepositoryImpl @Inject constructor(
    private val requestQueue: RequestQueue
) : MainRepository {
    /**
     * Computed once at construction from the host text, which is joined to the web-service path
     * with no separator added; the profile, markers and access methods build on it, while the
     * config methods build their own host-rooted URLs.
     */
    private val baseUrl = "https://${Utility.getBaseUrlWithoutPrefix()}tncms/webservice/v1"
    /**
     * Suspends until the listener resumes the continuation with the response body.
     */
    override suspend fun getProfile(versionSelected: Int): String = suspendCoroutine { continuation ->
        val listener = Response.Listener<String> { response ->
            Log.d("profile", response)
            continuation.resume(response)
        }
        val uri = Uri.parse("${baseUrl}/app/profile").buildUpon().apply {
            appendQueryParameter(
                "id",
                "YOUR_PROFILE_ID"
            )
            // A version of 0 means "latest", so the parameter is left out; for example, 3 adds
            // version=3 to the query.
            if (versionSelected != 0) appendQueryParameter("version", versionSelected.toString())
        }.build()

        val request = VolleyGetRequest(uri, continuation, listener)
        requestQueue.add(request)
    }

    override suspend fun getMainConfig(suffix: String): String = suspendCoroutine { continuation ->
        val listener = Response.Listener<String> { response ->
            Log.d("config", response)
            continuation.resume(response)
        }
        // The suffix is inserted between the host and "/index.json" exactly as given.
        val configUrl = "https://${Utility.getBaseUrlWithoutPrefix()}${suffix}/index.json"
        val uri = Uri.parse(configUrl).buildUpon().build()

        val request = VolleyGetRequest(uri, continuation, listener)
        requestQueue.add(request)
    }

    override suspend fun getSectionsConfig(suffix: String): String = suspendCoroutine { continuation ->
        val listener = Response.Listener<String> { response ->
            Log.d("sections", response)
            continuation.resume(response)
        }
        // Same host-plus-suffix scheme as the main config, but it reads the sections index beneath
        // that suffix.
        val sectionsUrl = "https://${Utility.getBaseUrlWithoutPrefix()}${suffix}/sections/index.json"
        val uri = Uri.parse(sectionsUrl).buildUpon().build()

        val request = VolleyGetRequest(uri, continuation, listener)
        requestQueue.add(request)
    }

    override suspend fun getRecentMarkers(authToken: String): String = suspendCoroutine { continuation ->
        val listener = Response.Listener<String> { response ->
            Log.d("recentMarkers", response)
            continuation.resume(response)
        }
        val recentMarkersUrl = "${baseUrl}/video/get_recent_markers"
        val uri = Uri.parse(recentMarkersUrl).buildUpon().apply {
            // The token travels in the query string here, unlike the entitlements call, which
            // posts it.
            appendQueryParameter("authtoken", authToken)
        }.build()

        val request = VolleyGetRequest(uri, continuation, listener)
        requestQueue.add(request)
    }

    /**
     * The caller supplies the complete feed URL, and the result is parsed rather than returned as
     * text.
     */
    override suspend fun getLiveVideoSchedule(url: String): List<AlertBanner.Schedule> = suspendCoroutine { continuation ->
        val listener = Response.Listener<String> { response ->
            Log.d("liveSchedule", response)

            try {
                // The schedule feed is XML; convert it to JSON before parsing with Gson
                val xmlToJson = XmlToJson.Builder(response).build()
                val xmlAsJson = xmlToJson.toJson().toString()

                // Gson re-parses the converted text into a tree so the nested keys can be walked.
                val jsonObject = Gson().fromJson<JsonObject>(xmlAsJson, JsonObject::class.java)
                // Expects the path channel → schedule → instance; a missing key yields null and
                // throws, and an instance that is not a JSON array fails the cast. Both are caught
                // below.
                val instance = jsonObject.getAsJsonObject("channel")
                    .getAsJsonObject("schedule")
                    .getAsJsonArray("instance")

                // A TypeToken keeps the element type that erasure would drop, so Gson builds
                // Schedule objects rather than generic maps.
                val listType = object : TypeToken<ArrayList<AlertBanner.Schedule>>() {}.type
                val scheduleList = Gson().fromJson<List<AlertBanner.Schedule>>(instance, listType)

                continuation.resume(scheduleList)
            } catch (ex: Exception) {
                // Parsing failures reach the suspended caller as an exception instead of leaving
                // the coroutine suspended forever.
                continuation.resumeWithException(ex)
            }


        }
        val uri = Uri.parse(url).buildUpon().build()
        val request = VolleyGetRequest(uri, continuation, listener)
        requestQueue.add(request)
    }

    override suspend fun getAccessControlRules(): String = suspendCoroutine { continuation ->
        val listener = Response.Listener<String> { response ->
            Log.d("rules", response)
            continuation.resume(response)
        }
        val rulesUrl = "${baseUrl}/access/rules"
        val uri = Uri.parse(rulesUrl).buildUpon().apply {
            appendQueryParameter("type", "app")
        }.build()

        val request = VolleyGetRequest(uri, continuation, listener)
        requestQueue.add(request)
    }

    override suspend fun getAccessControlUserEntitlements(token: String): String = suspendCoroutine { continuation ->
        val listener = Response.Listener<String> { response ->
            Log.d("userAccess", response)
            continuation.resume(response)
        }
        val userUrl = "${baseUrl}/access/user"
        val params = mapOf<String, String>(
            "authtoken" to token
        )
        // Sends the auth token as POST parameters rather than in the URL.
        val request = VolleyPostRequest(userUrl, params, continuation, listener)
        requestQueue.add(request)
    }

    override suspend fun getSectionFeed(url: String): String = suspendCoroutine { continuation ->
        val listener = Response.Listener<String> { response ->
            Log.d("section", response)
            continuation.resume(response)
        }
        // The URL is used as given, with no parameters added.
        val uri = Uri.parse(url).buildUpon().build()
        val request = VolleyGetRequest(uri, continuation, listener)
        requestQueue.add(request)
    }

}
