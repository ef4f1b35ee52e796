/*
 * Declares suspend operations for registering or replacing a push token, subscribing it to or
 * unsubscribing it from topics, and listing its subscribed topics.
 */
package com.callavia.android.repository

import com.callavia.android.models.Topic

interface NotificationRepository {

    suspend fun registerFirebaseToken(token: String): Boolean
    suspend fun updateFirebaseToken(oldToken: String, newToken: String): Boolean
    suspend fun subscribe(token: String, topicId: String): Boolean
    suspend fun unsubscribe(token: String, topicId: String): Boolean
    suspend fun getSubscribedTopics(token: String): List<Topic>
}
