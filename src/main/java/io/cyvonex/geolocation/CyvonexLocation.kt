package io.cyvonex.geolocation

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import io.cyvonex.geolocation.helper.LogHelper
import io.cyvonex.geolocation.helper.data.PreferenceSharedHelper
import io.cyvonex.geolocation.receiver.ForegroundLocationService
import io.cyvonex.geolocation.receiver.LocationFusedReceiver

/**
 * The SDK's entry point: [configure] it for the host app, then [start] location collection;
 * [stop] ends it.
 */
class CyvonexLocation private constructor(
    private val application: Application,
    val appId: String,
    val environment: String,
    private val foregroundService: Boolean
) {

    /**
     * This sets a process-wide flag, so it affects every instance and every LogHelper caller.
     */
    fun setDebugModeEnabled(enabled: Boolean) {
        LogHelper.debugModeEnabled = enabled
    }

    /** Requests location updates (fused, else native) and, when configured, runs the foreground service. */
    fun start() {
        LogHelper.d("Initializing", "Starting location collection for $appId ($environment)")
        LocationFusedReceiver.initialize(application)
        if (foregroundService) {
            // A service started this way must call startForeground within a few seconds, or the
            // system stops the app.
            ContextCompat.startForegroundService(application, Intent(application, ForegroundLocationService::class.java))
        }
    }

    companion object {
        /**
         * [intervalHours] is the base interval of location updates; [foregroundService] keeps
         * collection running in a foreground service.
         */
        fun configure(
            application: Application,
            appId: String,
            intervalHours: Int,
            environment: String,
            foregroundService: Boolean
        ): CyvonexLocation {
            // The interval is stored in shared preferences, so it outlives this instance and
            // applies after a restart.
            PreferenceSharedHelper.getInstance(application).intervalHours = intervalHours
            return CyvonexLocation(application, appId, environment, foregroundService)
        }

        /**
         * Static, so collection can be stopped without the instance that started it. Stopping a
         * service that is not running does nothing.
         */
        fun stop(context: Context) {
            LocationFusedReceiver.stop(context)
            context.stopService(Intent(context, ForegroundLocationService::class.java))
        }
    }
}
