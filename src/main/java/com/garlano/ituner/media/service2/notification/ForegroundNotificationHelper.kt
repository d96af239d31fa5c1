/*
 * Runs the media service's notification in and out of the foreground state.
 * showForegroundNotification builds the notification through MediaServiceNotificationManager,
 * starts the service with startForegroundService when needed, and then promotes it with
 * startForeground. On Android 14 and up, it adds the location service type when the permissions
 * allow it. showNonForegroundNotification drops the foreground state but keeps the notification
 * posted, and destroyNotification removes it and stops the service. The isInForegroundState flag
 * is shared by all three paths, so a foreground call after either of the others starts the service
 * again.
 */
package com.garlano.ituner.media.service2.notification

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE
import android.support.v4.media.session.PlaybackStateCompat

import androidx.annotation.RequiresApi
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import com.garlano.ituner.media.service2.session.mapping.MediaServiceDisplayPlayable
import com.google.firebase.crashlytics.FirebaseCrashlytics

class ForegroundNotificationHelper(
    private val service: Service,
    private val notificationManager: MediaServiceNotificationManager
) {

    /**
     * Only this class sets it: true after moveToForegroundIfNecessary has started the service,
     * false after the notification is detached or destroyed.
     */
    private var isInForegroundState: Boolean = false
    val isInForeground: Boolean
        get() = isInForegroundState

    init {
        FirebaseCrashlytics.getInstance().log("Creating notification helper")
    }

    fun showForegroundNotification(state: PlaybackStateCompat, info: MediaServiceDisplayPlayable) {
        val notification: Notification = this.notificationManager.getNotification(state, info)
        // Runs before startForeground, so a service just started with startForegroundService is
        // promoted within the same call, as Android requires.
        this.moveToForegroundIfNecessary()
        if (SDK_INT >= UPSIDE_DOWN_CAKE) {
            val hasLocationPermissions = checkAndroid14LocationPermissions()

            // Without both location permissions, only the media playback type is requested.
            val foregroundServiceType = if (hasLocationPermissions) {
                FOREGROUND_SERVICE_TYPE_LOCATION or FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            } else {
                FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            }
            // If the combined type is refused, the notification still goes up with media playback
            // alone, and the permission state at that moment is recorded in Crashlytics.
            runCatching {
                service.startForeground(SERVICE_NOTIFICATION_ID, notification, foregroundServiceType)
            }.onFailure {
                service.startForeground(SERVICE_NOTIFICATION_ID, notification, FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
                reportLocationPermissions()
            }
        } else {
            service.startForeground(SERVICE_NOTIFICATION_ID, notification)
        }
    }

    fun showNonForegroundNotification(state: PlaybackStateCompat, info: MediaServiceDisplayPlayable) {
        // DETACH ends the foreground state but leaves the notification showing; the notify below
        // then replaces it under the same id.
        ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_DETACH)
        this.isInForegroundState = false
        val notification = this.notificationManager.getNotification(state, info)
        this.notificationManager.notificationManager.notify(SERVICE_NOTIFICATION_ID, notification)
    }

    fun destroyNotification() {
        FirebaseCrashlytics.getInstance().log("Will call destroyNotification()")
        // REMOVE takes the notification down along with the foreground state, and stopSelf then
        // ends the service.
        ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE)
        service.stopSelf()
        this.isInForegroundState = false
    }

    private fun moveToForegroundIfNecessary() {
        FirebaseCrashlytics.getInstance().log("Will call moveToForegroundIfNecessary()   wasInForeground=$isInForegroundState")
        if (!this.isInForegroundState) {
            ContextCompat.startForegroundService(service, Intent(service, service::class.java))
            this.isInForegroundState = true
        }
    }

    // Any location permission plus the foreground-service location permission is enough
    @RequiresApi(UPSIDE_DOWN_CAKE)
    private fun checkAndroid14LocationPermissions(): Boolean {
        val permissions = arrayOf(
            ACCESS_COARSE_LOCATION,
            ACCESS_FINE_LOCATION
        )
        // Returns on the first granted location permission, and from then on the answer rests only
        // on FOREGROUND_SERVICE_LOCATION; for example, coarse denied, fine granted and the
        // foreground one granted gives true.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(service, permission) == PackageManager.PERMISSION_GRANTED) {
                return ContextCompat.checkSelfPermission(service, "android.permission.FOREGROUND_SERVICE_LOCATION") == PackageManager.PERMISSION_GRANTED
            }
        }
        return false
    }

    private fun reportLocationPermissions() {
        val hasCoarseLocationPermission = ContextCompat.checkSelfPermission(service, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val hasFineLocationPermission = ContextCompat.checkSelfPermission(service, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

        // Custom keys are attached to later Crashlytics reports, so each records whether that
        // permission was granted when the fallback ran.
        FirebaseCrashlytics.getInstance().setCustomKey("COARSE_LOCATION", hasCoarseLocationPermission)
        FirebaseCrashlytics.getInstance().setCustomKey("FINE_LOCATION", hasFineLocationPermission)
        if (SDK_INT >= UPSIDE_DOWN_CAKE) {
            val hasForegroundServicePermission = ContextCompat.checkSelfPermission(service, "android.permission.FOREGROUND_SERVICE_LOCATION") == PackageManager.PERMISSION_GRANTED
            FirebaseCrashlytics.getInstance().setCustomKey("FOREGROUND_SERVICE_LOCATION", hasForegroundServicePermission)
        } else {
            FirebaseCrashlytics.getInstance().setCustomKey("FOREGROUND_SERVICE_LOCATION", "NOOP")
        }
    }

    companion object {
        /**
         * One id is used for both startForeground and notify, so each call replaces the same
         * notification instead of adding another.
         */
        private const val SERVICE_NOTIFICATION_ID = 34
    }
}
