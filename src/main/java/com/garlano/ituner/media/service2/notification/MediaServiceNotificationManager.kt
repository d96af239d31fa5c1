/*
 * Builds the media-style playback notification for a service's MediaSession and owns the channel
 * it is posted to. The channel is created in the constructor, so it exists before any notification
 * is built. Each getNotification call starts a fresh builder with the title and subtitle from the
 * playable, the launcher icon as the large image, a stop media-button intent for dismissal, one
 * play or pause button chosen from the playback state, and a MediaStyle tied to the session token.
 * The system NotificationManager is exposed so ForegroundNotificationHelper can post updates under
 * its own id.
 */
package com.garlano.ituner.media.service2.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.Action
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver.buildMediaButtonPendingIntent

import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceDisplayPlayable
import com.garlano.itunerlib.R

import timber.log.Timber

class MediaServiceNotificationManager(
    private val context: Service,
    private val sessionToken: MediaSessionCompat.Token
) {

    /**
     * Public so callers can post with notify directly; this same instance also looks up and
     * creates the channel.
     */
    val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Both actions are built once and reused by every notification; their PendingIntents deliver
     * ACTION_PLAY or ACTION_PAUSE as media button events.
     */
    private val actionPlay = Action(
        R.drawable.ic_media_play_dark,
        context.getString(R.string.content_description_player_play),
        buildMediaButtonPendingIntent(
            context,
            PlaybackStateCompat.ACTION_PLAY
        )
    )
    private val actionPause = Action(
        R.drawable.ic_media_pause_dark,
        context.getString(R.string.content_description_player_pause),
        buildMediaButtonPendingIntent(
            context,
            PlaybackStateCompat.ACTION_PAUSE
        )
    )

    init {
        createChannel()
    }

    fun getNotification(
        state: PlaybackStateCompat,
        info: MediaServiceDisplayPlayable
    ): Notification {
        return buildNotification(state, info).build()
    }

    private fun buildNotification(
        state: PlaybackStateCompat,
        info: MediaServiceDisplayPlayable
    ): NotificationCompat.Builder {

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)

        builder.setContentTitle(info.title)
            .setContentText(info.subtitle)

        val defaultBitmap = BitmapFactory.decodeResource(context.resources, NOTIFICATION_BITMAP_DEFAULT)
        builder.setLargeIcon(defaultBitmap)

        // Swiping the notification away sends ACTION_STOP, the same intent that the MediaStyle
        // cancel button uses.
        builder.setDeleteIntent(getKillIntent(context))
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        val actionsList = applyVariableActionButtons(builder, state)
        applyMediaStyleToNotification(builder, actionsList)

        return builder
    }

    /**
     * Returns the indexes, in addAction order, of the buttons to show in the compact view; only
     * one button is added, so the result is always [0].
     */
    private fun applyVariableActionButtons(builder: NotificationCompat.Builder, state: PlaybackStateCompat): IntArray {
        var actionIndex = 0
        val actionsList = ArrayList<Int>(3)

        // Play or pause
        val isPlaying = PlaybackStateUtils.isLoadingOrPlaying(state)
        // While PlaybackStateUtils.isLoadingOrPlaying is true the button offered is pause,
        // otherwise it is play.
        if (isPlaying) {
            builder.addAction(actionPause)
        } else {
            builder.addAction(actionPlay)
        }
        actionsList.add(actionIndex++)

        return actionsList.toIntArray()
    }

    private fun applyMediaStyleToNotification(builder: NotificationCompat.Builder, actionsList: IntArray) {

        val mediaStyle = MediaStyle()
        // The session token links this notification to the session for the system media controls.
        mediaStyle.setMediaSession(sessionToken)
        mediaStyle.setShowActionsInCompactView(*actionsList.copyOf())
        mediaStyle.setShowCancelButton(true)
        mediaStyle.setCancelButtonIntent(getKillIntent(context))

        builder.setStyle(mediaStyle)
        builder.setSmallIcon(R.drawable.ic_status)
        // When the package has no launch intent, the notification is built without a content
        // intent, so tapping it opens nothing.
        getLaunchIntent()?.also {
            builder.setContentIntent(it)
        }
    }

    private fun getKillIntent(context: Context): PendingIntent {
        return buildMediaButtonPendingIntent(
            context,
            PlaybackStateCompat.ACTION_STOP
        )
    }

    private fun getLaunchIntent(): PendingIntent? {
        val launchIntent = context.packageManager
            .getLaunchIntentForPackage(context.packageName)
            ?: return null
        // Assigning flags replaces any flags already on the launcher intent; SINGLE_TOP brings
        // back an activity already on top instead of stacking a new one.
        launchIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // The fixed request code together with FLAG_UPDATE_CURRENT makes every build reuse one
        // PendingIntent, and FLAG_IMMUTABLE stops other apps from filling in its intent.
        return PendingIntent.getActivity(
            context,
            CONTENT_INTENT_REQUEST_CODE,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun createChannel() {
        // An existing channel is reused as it is, so changes to the name, importance, lights or
        // vibration below only take effect where the channel does not exist yet.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            // The user-visible name of the channel.
            val name: CharSequence = "MediaSession"
            // The user-visible description of the channel.
            val description = "MediaSession and MediaPlayer"
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(CHANNEL_ID, name, importance)

            channel.description = description
            channel.enableLights(true)
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            channel.vibrationPattern =
                longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

            notificationManager.createNotificationChannel(channel)
            Timber.d("createChannel: New channel created")
        } else {
            Timber.d("createChannel: Existing channel reused")
        }
    }

    companion object {

        /**
         * Built from this class's package string plus ".channel"; moving the class to another
         * package changes the id and so creates a new channel.
         */
        private val CHANNEL_ID = MediaServiceNotificationManager::class.java.`package`.toString() + ".channel"

        private val NOTIFICATION_BITMAP_DEFAULT = R.mipmap.ic_launcher
        private const val CONTENT_INTENT_REQUEST_CODE = 501
    }
}
