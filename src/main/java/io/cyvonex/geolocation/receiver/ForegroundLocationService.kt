/*
 * Runs as a started, non-bindable Android service that puts itself into the foreground as soon as
 * it is created, so the system shows an ongoing notification while it lives. onCreate builds the
 * channel and notification and calls startForeground before any start command arrives.
 * onStartCommand only logs, and onBind returns null, so clients cannot bind to it.
 */
package io.cyvonex.geolocation.receiver

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder

import androidx.core.app.NotificationCompat

import io.cyvonex.geolocation.helper.LogHelper

class ForegroundLocationService : Service() {

    override fun onCreate() {
        super.onCreate()
        LogHelper.d("LocationService", "Location service created")
        startForegroundService()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogHelper.d("LocationService", "Location service started")
        return START_STICKY // Ensures the service restarts if killed by the system
    }

    /**
     * NotificationChannel needs API 26 or later. Creating a channel whose id already exists does
     * not add a second channel, so calling this again is harmless.
     */
    fun startForegroundService() {
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "location_service_channel"
        val channelName = "Location Service Channel"
        val importance = NotificationManager.IMPORTANCE_DEFAULT

        val channel = NotificationChannel(channelId, channelName, importance)
        notificationManager.createNotificationChannel(channel)

        // The small icon is the app's own icon resource taken from applicationInfo, so no separate
        // drawable is needed.
        val notification: Notification = NotificationCompat.Builder(this, channelId)
            .setContentTitle("Location Service")
            .setContentText("Collecting location data")
            .setSmallIcon(applicationInfo.icon)
           .build()

        // The id passed to startForeground must not be 0. Reusing id 1 replaces the same
        // notification on every call.
        startForeground(1, notification)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
