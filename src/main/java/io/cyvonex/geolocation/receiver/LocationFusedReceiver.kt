/*
 * Receives the broadcasts that LocationFused registers with Play Services and passes the locations
 * they carry to LocationHelper for cleaning and storing. Its companion lets callers start or stop
 * location collection through the LocationHandler singleton. onReceive ignores any intent whose
 * action differs from ACTION_LOCATION_UPDATE, as well as any intent without a LocationResult.
 */
package io.cyvonex.geolocation.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import com.google.android.gms.location.LocationResult

import io.cyvonex.geolocation.helper.LogHelper
import io.cyvonex.geolocation.helper.location.LocationHelper

/**
 *
 * This is the entry point for the fused location updates; it stores the received locations.
 */
class LocationFusedReceiver : BroadcastReceiver() {
    @Keep
    companion object {
        /**
         * Must match the action that LocationFused.getReceiverPendingIntent sets, or onReceive
         * drops the broadcast.
         */
        val ACTION_LOCATION_UPDATE = "io.cyvonex.geolocation.action.LOCATION_UPDATE"
        @Keep
        fun initialize(context: Context) {
            LocationHandler.getInstance().initHandler(context)
        }

        @Keep
        fun stop(context: Context) {
            LocationHandler.getInstance().stopHandler(context)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        //get the location updates from the payload
        LogHelper.d("Location - Receive", "Received intent: " + intent.action)
        if (intent.action != ACTION_LOCATION_UPDATE) {
            LogHelper.d(
                           "Location - Handler",
                "Unknown intent action " + intent.action + ", doing nothing right now."
            )
            return
        }
        // Intents that have the right action but no location result attached fall through here
        // without effect.
        if (LocationResult.hasResult(intent)) {
            val latestLocationResult = LocationResult.extractResult(intent)
            // Handle the new location data
            if (latestLocationResult?.locations == null) return
            val locations = latestLocationResult.locations
            // A batched delivery holds several locations in one result. Null entries are filtered
            // out and the rest are stored in one call.
            LocationHelper.cleanLocationsAndPutInDatabase(locations.filterNotNull(), context)
        }

    }
}
