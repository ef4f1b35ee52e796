/*
 * Wraps a notification web service's token and topic calls as suspend functions over one injected
 * Volley request queue. Each method suspends with suspendCoroutine and builds a GET URL from
 * baseUrl with an action name, its own parameters and a fixed profile value. It then queues a
 * VolleyGetRequest that gets both the continuation and a success listener. The listener resumes
 * the caller: the token and subscription calls with true once a body arrives, the topic lookup
 * with a list parsed from the body. The class keeps no state between calls beyond the queue and
 * the base URL, so nothing here ties one call to another.
 */
package com.callavia.android.repository

import com.callavia.android.utilities.Utility
import android.net.Uri
import android.util.Log
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.callavia.android.models.Topic
import com.callavia.android.utilities.VolleyGetRequest
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class NotificationRepositoryImpl @Inject constructor(private val requestQueue: RequestQueue) : NotificationRepository {

    private val baseUrl = "https://${Utility.getBaseUrlWithoutPrefix()}tncms/webservice/v1/app/notification"

    override suspend fun registerFirebaseToken(token: String): Boolean {
        // suspendCoroutine allows the continuation to be resumed only once, and a second resume
        // throws IllegalStateException; the listener below resumes it once per response.
        return suspendCoroutine { continuation ->
            val successListener = Response.Listener { response: String? ->
                Log.d("registerToken", response)
                // The body is only logged and never inspected, so any successful response yields
                // true; this listener never produces false.
                continuation.resume(true)
            }

            // Uri.Builder percent-encodes each appended value, so a token containing characters
            // such as ':' or '+' is sent encoded rather than breaking the query string.
            val url = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("action", "register")
                .appendQueryParameter("token", token)
                .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
                .build()
            // The request receives the continuation as well as the listener; whatever it does with
            // it must not resume again after the listener has.
            val request = VolleyGetRequest(url, continuation, successListener)

            // Adding to the queue only schedules the call; the coroutine stays suspended until the
            // continuation is resumed.
            requestQueue.add(request)
        }
    }

    /**
     * Unlike registration, the URL carries old_token and new_token instead of token; the result
     * follows the same true-on-any-body rule as registerFirebaseToken.
     */
    override suspend fun updateFirebaseToken(oldToken: String, newToken: String): Boolean {

        return suspendCoroutine { continuation ->

            val url = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("action", "token_refresh")
                .appendQueryParameter("old_token", oldToken)
                .appendQueryParameter("new_token", newToken)
                .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
                .build()

            val successListener = Response.Listener { response: String? ->
                Log.d("updateToken", response)
                continuation.resume(true)
            }

            val request = VolleyGetRequest(url, continuation, successListener)

            requestQueue.add(request)
        }
    }

    override suspend fun getSubscribedTopics(token: String): List<Topic> {
        // The timestamp parameter is the current time in milliseconds, so two lookups for the same
        // token made a moment apart send different URLs.
        return suspendCoroutine { continuation ->

            val url = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("action", "topics")
                .appendQueryParameter("token", token)
                .appendQueryParameter("timestamp", System.currentTimeMillis().toString())
                .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
                .build()

            val successListener = Response.Listener { response: String? ->
                Log.d("subscribedTopics", response)
                // The body is expected to be a JSON object whose "topics" member holds the topic
                // array. Any other body, or one without "topics", resumes the caller with the
                // exception instead of escaping the listener.
                try {
                    // parseString throws on malformed text, and asJsonObject throws
                    // IllegalStateException when the top level is an array or primitive; both land
                    // in the catch below.
                    val responseJson = JsonParser.parseString(response).asJsonObject
                    // toString on the element re-serializes it to JSON text, so Gson parses the
                    // topic array a second time, this time into Topic objects.
                    val topics = responseJson.get("topics")
                    val gson = Gson()
                    // The anonymous TypeToken subclass keeps the List<Topic> generic argument at
                    // runtime, which a plain class literal would lose to erasure.
                    val type = object : TypeToken<List<Topic>>() {}.type
                    // A missing "topics" gives null, which fails the non-null type here.
                    val topicList: List<Topic> = gson.fromJson(topics.toString(), type)

                    continuation.resume(topicList)
                } catch (e: Exception) {
                    continuation.resumeWithException(e)
                }
            }

            val request = VolleyGetRequest(url, continuation, successListener)

            requestQueue.add(request)
        }
    }

    /**
     * subscribe and unsubscribe differ only in the action value; both send the device token plus
     * the topic id and resume with true on any body.
     */
    override suspend fun subscribe(token: String, topicId: String): Boolean {
        return suspendCoroutine { continuation ->

            val url = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("action", "subscribe")
                .appendQueryParameter("token", token)
                .appendQueryParameter("topic", topicId)
                .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
                .build()

            val successListener = Response.Listener { response: String? ->
                Log.d("subscribeTopic", response)
                continuation.resume(true)
            }

            val request = VolleyGetRequest(url, continuation, successListener)

            requestQueue.add(request)
        }
    }

    override suspend fun unsubscribe(token: String, topicId: String): Boolean {
        return suspendCoroutine { continuation ->

            val url = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("action", "unsubscribe")
                .appendQueryParameter("token", token)
                .appendQueryParameter("topic", topicId)
                .appendQueryParameter("profile", "YOUR_NOTIFICATION_PROFILE_ID")
                .build()

            val successListener = Response.Listener { response: String? ->
                Log.d("unsubscribeTopic", response)
                continuation.resume(true)
            }

            val request = VolleyGetRequest(url, continuation, successListener)

            requestQueue.add(request)
        }
    }
}
