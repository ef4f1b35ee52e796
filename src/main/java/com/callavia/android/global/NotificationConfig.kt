/*
 * Manages push notification topics. The configured topics are loaded lazily from Configuration,
 * filtered by the user's login and subscription state, and matched against a block's own topic
 * labels. Subscribed topic ids are kept in a set and posted to observers through LiveData on every
 * add or remove. When no Firebase token is registered, showNotRegisteredDialogIfNeeded asks the
 * user to confirm before going on and reports the answer through a callback.
 */
package com.callavia.android.global

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.callavia.android.R
import com.callavia.android.db.Prefs
import com.callavia.android.dialogs.DialogSimpleMessage
import com.callavia.android.models.Block
import com.callavia.android.models.Topic
import com.callavia.android.utilities.AccessControl
import com.callavia.android.utilities.Configuration

object NotificationConfig {
    private val notificationTopics: MutableList<Topic> = ArrayList()

    /**
     * Holds topic ids. Adding a topic that is already subscribed leaves the set unchanged but
     * still posts an update.
     */
    private val subscribedTopics = mutableSetOf<String>()

    private val _topicSubscriptions = MutableLiveData<Set<String>>()
    fun getTopicSubscriptions(): LiveData<Set<String>> = _topicSubscriptions

    fun addSubscribedTopic(topic: Topic) {
        subscribedTopics.add(topic.id)
        // Posts the same mutable set, not a copy, so observers see later changes through that
        // reference. Several posts made before the main thread runs collapse into one delivery.
        _topicSubscriptions.postValue(subscribedTopics)
    }

    fun removeSubscribedTopic(topic: Topic) {
        subscribedTopics.remove(topic.id)
        _topicSubscriptions.postValue(subscribedTopics)
    }

    fun isTopicSubscribed(topic: Topic): Boolean {
        return subscribedTopics.contains(topic.id)
    }

    private fun setNotificationTopics() {
        // Clears first so that a reload replaces the list instead of appending to it. A null
        // notification element leaves the list empty.
        notificationTopics.clear()
        val notification = Configuration.getNotificationElement()
        notification?.apply {
            notificationTopics.addAll(topics)
        }
    }

    fun getNotificationTopics(): List<Topic> {
        // init topics on first usage
        if (notificationTopics.isEmpty()) setNotificationTopics()

        // If no topics were configured, the list stays empty and loading is retried on every call.
        // Segments 0 and 1 always pass, 2 only for logged-in non-subscribers, 3 for any logged-in
        // user, and 4 for subscribers; any other value is dropped. Example: a logged-in subscriber
        // gets segments 0, 1, 3 and 4, but not 2.
        val topics: MutableList<Topic> = ArrayList()
        for (topic in notificationTopics) {
            when (topic.userSegment) {
                0 -> topics.add(topic)
                1 -> topics.add(topic)
                2 -> if (Prefs.isLoggedIn() && !AccessControl.isSubscriber()) topics.add(topic)
                3 -> if (Prefs.isLoggedIn()) topics.add(topic)
                4 -> if (AccessControl.isSubscriber()) topics.add(topic)
            }
        }
        return topics
    }

    fun getTopicsForBlock(block: Block): List<Topic> {
        val blockTopics: MutableList<Topic> = ArrayList()
        val notificationTopics = getNotificationTopics()
        // Each entry is read as a JSON object whose string "topic" field is matched against
        // Topic.label. Entries without that field throw and are skipped. A label matching several
        // topics adds all of them, and only topics that pass the segment filter can match.
        if (block.notification_topics != null && !block.notification_topics.isEmpty()) {
            for (topic in block.notification_topics) {
                try {
                    val topicLabel = topic.asJsonObject["topic"].asString
                    for (notificationsTopic in notificationTopics) {
                        if (notificationsTopic.label == topicLabel) {
                            blockTopics.add(notificationsTopic)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            // A block with no topic list of its own gets every topic visible to the current user.
            blockTopics.addAll(getNotificationTopics())
        }
        return blockTopics
    }

    fun showNotRegisteredDialogIfNeeded(
        activity: AppCompatActivity,
        listener: (showIntent: Boolean) -> Unit
    ) {
        // With a registered token, the listener fires at once with true. Otherwise a
        // non-cancellable dialog decides: yes gives true and no gives false, so the listener runs
        // later, once.
        if (Prefs.isFirebaseTokenRegistered()) {
            listener.invoke(true)
        } else {
            DialogSimpleMessage.Builder()
                .setMessage(activity.getString(R.string.not_registered_firebase_message))
                .setCancellable(false)
                .setYesMessage(activity.getString(R.string.yes))
                .setNoMessage(activity.getString(R.string.no))
                .setYesListener { listener.invoke(true) }
                .setNoListener { listener.invoke(false) }
                .show(activity.supportFragmentManager)

        }
    }
}
