/*
 * Builds and posts a single media-control notification that shows a title and a play or pause
 * icon, and wires broadcasts to AudioPlayerReceiver for the play button and for dismissal.
 * createNotification stores the playing flag and title in this object's shared fields. It then
 * posts the notification, or, on Android 13 and later without the notification permission,
 * launches the activity's permission request instead. showNotification reads only those stored
 * fields, so they must be set before it runs, and dismissNotification takes the notification down
 * again.
 */
package com.callavia.android.mediaplayer

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.callavia.android.R
import com.callavia.android.activities.BaseActivity
import com.callavia.android.utilities.Constants

import kotlin.jvm.JvmStatic

object AudioNotification {
    /**
     * Last playing state passed to createNotification: true shows the pause icon, false shows the
     * play icon.
     */
    var isPlaying: Boolean = false
    /**
     * Last non-empty title, kept across calls so a state-only update can pass "" without blanking
     * the title.
     */
    var text: String = ""

    @JvmStatic
    fun createNotification(activity: BaseActivity, isPlaying: Boolean, text: String) {
        this.isPlaying = isPlaying
        if (text.isNotEmpty()) {
            AudioNotification.text = text
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val hasPermission =
                ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
            if (hasPermission) {
                // Permission is granted. Continue with notification handling.
                showNotification(activity)
            } else {
                // When the permission is missing, this call posts nothing and only launches the
                // permission request.
                activity.notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        } else {
            showNotification(activity)
        }
    }

    @JvmStatic
    fun showNotification(activity: Activity) {
        val contentView = RemoteViews(
            activity.packageName, R.layout.status_bar_player
        )
        contentView.setTextViewText(R.id.notif_title, text)
        if (isPlaying) contentView.setImageViewResource(
            R.id.notifi_play, R.drawable.ic_pause
        )
        else contentView.setImageViewResource(
            R.id.notifi_play, R.drawable.ic_play
        )
        val contentBitmap = BitmapFactory.decodeResource(
            activity.resources, R.drawable.ic_launcher_foreground
        )
        val notificationManager = NotificationManagerCompat.from(activity)
        val notificationPlay = Intent(activity, AudioPlayerReceiver::class.java)
            .setAction(Constants.ACTION_AUDIO_PLAY)
        // Request code 0 is shared with the dismiss intent, but the two actions differ, so the
        // pending intents stay distinct and neither overwrites the other.
        val playIntent = PendingIntent.getBroadcast(activity, 0, notificationPlay,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        // Channels exist only from Android 8, and creating the same channel id again on each call
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = Constants.NOTIFICATION_CHANNEL_ID
            val channelName = Constants.NOTIFICATION_CHANNEL_NAME
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(channelId, channelName, importance)
            notificationManager.createNotificationChannel(channel)
        }
        // setOnlyAlertOnce keeps repeated updates to the same notification from sounding or
        // vibrating again.
        val notification = NotificationCompat.Builder(activity, Constants.NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_music).setContentTitle(text).setContentText("")
            .setLargeIcon(contentBitmap).setOnlyAlertOnce(true).setShowWhen(false)
            .setCustomBigContentView(contentView).setCustomContentView(contentView)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDeleteIntent(createOnDismissedIntent(activity))
            .build()
        contentView.setOnClickPendingIntent(R.id.notifi_play, playIntent)
        // The fixed id 0 makes every call replace the one notification instead of stacking a new
        // one.
        notificationManager.notify(0, notification)
    }

    @JvmStatic
    fun dismissNotification(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancels every notification this app has posted, not only the one with id 0.
        manager.cancelAll()
    }

    private fun createOnDismissedIntent(context: Context): PendingIntent {
        val intent = Intent(context, AudioPlayerReceiver::class.java)
        intent.action = Constants.ACTION_AUDIO_DISMISS
        return PendingIntent.getBroadcast(
            context.applicationContext,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
    }
}
