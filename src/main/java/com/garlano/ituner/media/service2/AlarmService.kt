/*
 * Runs the alarm as a foreground service. On creation it makes sure a high-importance channel
 * exists, then posts a notification whose full-screen intent opens AlarmActivity, and only then
 * connects to MediaService2 through MyMediaBrowserConnection with an AlarmConnectionListener.
 * onDestroy disconnects that connection. The service can't be bound, and the channel ID is shared
 * as an internal constant.
 */
package com.garlano.ituner.media.service2

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.IBinder
import android.text.format.DateFormat

import androidx.core.app.NotificationCompat
import androidx.core.os.ConfigurationCompat

import com.garlano.ituner.application.activities.AlarmActivity
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.itunerlib.R

import java.util.Calendar

import timber.log.Timber

class AlarmService : Service() {

    private lateinit var notificationManager: NotificationManager
    /**
     * Assigned in launchAlarmOnMediaService during onCreate; onDestroy depends on that having run.
     */
    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection

    override fun onCreate() {
        super.onCreate()

        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel must exist before startForeground posts a notification on it.
        createChannel()

        // The service becomes foreground before the media connection is opened.
        startForeground(35, buildNotification())

        launchAlarmOnMediaService()
    }

    override fun onDestroy() {
        super.onDestroy()

        mediaBrowserConnection.disconnect()
    }

    override fun onBind(intent: Intent): IBinder? = null

    private fun createChannel() {
        // The settings below apply only when the channel is first created; an existing channel is
        // reused as it is, without updates.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            val notificationChannel =
                NotificationChannel(
                    CHANNEL_ID,
                    "Alarm clock",
                    NotificationManager.IMPORTANCE_HIGH
                )

            notificationChannel.description = "Alerts that are displayed when the alarm is active"
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            notificationChannel.vibrationPattern =
                longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            // Sound is cleared on the channel while lights and vibration stay enabled.
            notificationChannel.setSound(null, null)

            notificationManager.createNotificationChannel(notificationChannel)

            Timber.d("createChannel: New channel created")
        } else {
            Timber.d("createChannel: Existing channel reused")
        }
    }

    private fun buildNotification(): Notification {
        val alarmIntent = Intent(this, AlarmActivity::class.java)
        // NO_HISTORY keeps AlarmActivity out of the back stack once the user leaves it.
        alarmIntent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        val fullscreenIntent = PendingIntent.getActivity(
            this,
            0,
            alarmIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Formats with the first locale of the current configuration.
        val userLocale = ConfigurationCompat.getLocales(resources.configuration)[0]
        val cal = Calendar.getInstance()
        // Zeroes seconds and milliseconds, so a build at 07:30:42 shows 07:30 in the device's 12-
        // or 24-hour format.
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        val title = String.format(
            userLocale,
            "%s: %s",
            getString(R.string.TRANS_PREF_ALARM),
            DateFormat.getTimeFormat(this).format(cal.time)
        )
        val builder =
            NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_status)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setFullScreenIntent(fullscreenIntent, true)
        return builder.build()
    }

    private fun launchAlarmOnMediaService() {
        // Assigned before connect so onDestroy always has a connection to close.
        mediaBrowserConnection = MyMediaBrowserConnection(this, MediaService2::class.java)
        mediaBrowserConnection.setConnectionListener(AlarmConnectionListener())
        mediaBrowserConnection.connect()
    }

}

internal const val CHANNEL_ID = "AlarmChannel"
