/*
 * Calls the main, notification and weather repositories' suspend functions against the
 * ContentServer through the app's own RequestQueue, checking what they parse and the requests the
 * server recorded. await starts each call on an Unconfined coroutine and pumps the main looper
 * until the call completes, since Volley delivers answers there. The last test uses a RequestQueue
 * whose Network answers every request with a fixed body, to see how getSubscribedTopics treats
 * bodies without a topic list.
 */
package com.callavia.android.repository

import android.os.Looper
import com.android.volley.Network
import com.android.volley.NetworkResponse
import com.android.volley.RequestQueue
import com.android.volley.toolbox.NoCache
import com.callavia.android.AppTestRunner
import com.callavia.android.Stand
import com.callavia.android.di.AppModule
import com.callavia.server.ContentServer
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class RepositoriesTest {
    private lateinit var server: ContentServer
    private lateinit var queue: RequestQueue

    @Before
    fun setUp() {
        server = Stand.fresh()
        // The queue comes from the app's own provider, so the repositories send through the same
        // setup the app uses.
        queue = AppModule.provideRequestQueue(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        // Stops the queue's threads so they do not outlive the test.
        queue.stop()
    }

    @Test
    fun mainRepositoryLoadsProfileMainConfigAndLiveSchedule() {
        val repository = MainRepositoryImpl(queue)

        val profile = JSONObject(await { repository.getProfile(2) })
        val config = JSONObject(await { repository.getMainConfig("nowapp") })
        // The schedule is loaded from the feed named in the main config's alert_banner.
        val schedule = await { repository.getLiveVideoSchedule(config.getJSONObject("alert_banner").getString("feed")) }

        assertEquals(2, profile.getJSONObject("package").getInt("version"))
        // The version passed to getProfile goes out as the "version" query parameter.
        assertEquals("2", server.requests("/tncms/webservice/v1/app/profile")[0].params()["version"])
        assertTrue(config.getJSONObject("asset_feed").length() > 0)
        // The stand-in's first show started half an hour ago; the other two are later today.
        val now = System.currentTimeMillis() / 1000
        assertEquals(3, schedule.size)
        assertTrue(schedule[0].start < now && now < schedule[0].end)
        assertTrue(schedule[1].start > now)
    }

    @Test
    fun notificationSubscribeThenTopicsListsTheSubscribedTopic() {
        val repository = NotificationRepositoryImpl(queue)

        assertTrue(await { repository.subscribe("push-token-1", "local") })
        val topics = await { repository.getSubscribedTopics("push-token-1") }

        assertEquals(listOf("local"), topics.map { it.id })
        assertTrue(topics[0].label.isNotEmpty())
        // The subscription is recorded in the server's store, not only echoed back by the topics
        // call.
        assertEquals(listOf("local"), server.store().subscribedTopics("push-token-1"))
    }

    @Test
    fun weatherRepositoryLoadsHourlyAndDailyForecastsOfAZipCode() {
        val repository = WeatherRepositoryImpl(queue)

        val hourly = await { repository.getHourlyWeather("94103") }
        val daily = await { repository.getDailyWeather("94103") }

        assertEquals(48, hourly.size)
        // Hourly entries are 3600 s apart: 48 of them cover two days.
        assertEquals(3600L, hourly[1].timestamp - hourly[0].timestamp)
        assertEquals(7, daily.size)
        assertEquals("San Francisco", daily[0].city)
    }

    // Volley delivers on the main looper, which only runs while the test idles it.
    private fun <T> await(call: suspend () -> T): T {
        // Unconfined runs the call on this thread up to its first suspension, so the request is
        // queued before the loop below starts pumping.
        val result = CoroutineScope(Dispatchers.Unconfined).async { call() }
        // Up to 100 rounds of 100 ms looper time and a 50 ms real sleep for Volley's network
        // thread.
        for (i in 0 until 100) {
            if (result.isCompleted) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        assertTrue("no answer", result.isCompleted)
        // The call has already completed, so runBlocking returns at once, with its value or its
        // exception.
        return runBlocking { result.await() }
    }

    @Test
    fun subscribedTopicsOfABodyWithoutATopicListFailTheCall() {
        for (body in listOf("<html><body>Service unavailable</body></html>", "{\"token\": \"push-token-1\"}")) {
            // NoCache and a Network that returns the body for any request mean no server is
            // involved.
            val answering = RequestQueue(NoCache(), Network { NetworkResponse(body.toByteArray()) }).apply { start() }
            val call = CoroutineScope(Dispatchers.Unconfined).async {
                NotificationRepositoryImpl(answering).getSubscribedTopics("push-token-1")
            }
            // 20 rounds, about 2 s of looper time, are enough for an answer that needs no network.
            for (i in 0 until 20) {
                if (call.isCompleted) break
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(50)
            }
            answering.stop()
            // Failed, as an error answer would, so the caller's catch sees it.
            assertTrue(body, call.isCancelled)
        }
    }
}
