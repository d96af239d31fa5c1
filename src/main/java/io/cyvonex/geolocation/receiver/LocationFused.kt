/*
 * Registers and removes Google Play Services fused location updates, which are delivered as
 * broadcasts to LocationFusedReceiver through a PendingIntent rather than to an in-memory
 * callback. initFusedLocation and stop share a client and PendingIntent that are created lazily.
 * initFusedLocation first removes any earlier request for that PendingIntent, then builds a
 * LocationRequest whose priority follows the granted permission. stop cancels the PendingIntent
 * and removes the updates.
 */
package io.cyvonex.geolocation.receiver

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

import io.cyvonex.geolocation.helper.LogHelper
import io.cyvonex.geolocation.helper.data.PreferenceSharedHelper
import io.cyvonex.geolocation.helper.location.LocationHelper
import io.cyvonex.geolocation.helper.location.LocationPermissionHelper

/**
 * This class uses the FusedLocation Provider from Google Play Services to receive location updates.
 */
class LocationFused {


    /**
     * Either initFusedLocation or stop creates this on first use, together with pendingIntent.
     * Both stay null until then.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null

    /**
     * Play Services matches removal by PendingIntent, so this must equal the one used when
     * requesting updates.
     */
    private var pendingIntent: PendingIntent? = null

    /**
     * Reads the data stored in shared preferences to compute the update interval,
     * then requests fused location updates delivered to [LocationFusedReceiver].
     */
    fun initFusedLocation(context: Context, interval: Int = 1) {
        val config = PreferenceSharedHelper.getInstance(context)
        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
            pendingIntent = getReceiverPendingIntent(context)
        }
        // Removing the earlier request first means a repeated call replaces the old interval
        // instead of stacking a second request. On the first call there is nothing to remove.
        if (pendingIntent != null && fusedLocationClient != null) {
            fusedLocationClient!!.removeLocationUpdates(pendingIntent!!)
        }
        val intervalTime = LocationHelper.getInterval(interval, config)

        val locationRequestBuilder: LocationRequest.Builder =
            LocationRequest.Builder(intervalTime)

        // Fine permission wins. With only coarse permission, balanced power is used. With neither,
        // the builder keeps its default priority, but the permission check below returns before
        // requesting anything.
        if (LocationPermissionHelper.hasFineLocationPermission(context)) locationRequestBuilder.setPriority(Priority.PRIORITY_HIGH_ACCURACY)
        else if (LocationPermissionHelper.hasCoarseLocationPermission(context)) locationRequestBuilder.setPriority(
            Priority.PRIORITY_BALANCED_POWER_ACCURACY
        )
        //Set minimum interval to avoid location updates too often
        locationRequestBuilder.setMinUpdateIntervalMillis(30 * 1000) // Min interval 30 seconds
        //Don't set min update distance
        locationRequestBuilder.setMinUpdateDistanceMeters(0f)
        // Lets the system batch locations for up to a day, so one broadcast can carry several
        // locations.
        locationRequestBuilder.setMaxUpdateDelayMillis(86400000L) // Max delay 24 hours
        locationRequestBuilder.setWaitForAccurateLocation(true)

        // By this point any earlier request has already been removed above, so losing permission
        // leaves fused updates stopped.
        if (!(LocationPermissionHelper.hasCoarseLocationPermission(context) || LocationPermissionHelper.hasFineLocationPermission(context)) || pendingIntent == null) {
            LogHelper.d(
                "Location - Handler",
                "Not enough permissions to request fused location updates"
            )
            return
        }
        //This calls the Location Receiver
        fusedLocationClient?.requestLocationUpdates(
            locationRequestBuilder.build(),
            pendingIntent!!
        )

        LogHelper.d("Location - Handler", "Requested fused location updates")
    }

    /**
     * Request code 0 and the fixed action make every call resolve to the same PendingIntent, which
     * FLAG_UPDATE_CURRENT reuses. On Android 12 (S) and later a mutability flag is required, and
     * MUTABLE lets Play Services add the location result extras to the intent.
     */
    fun getReceiverPendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, LocationFusedReceiver::class.java)
        intent.action = LocationFusedReceiver.ACTION_LOCATION_UPDATE
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    fun stop(context: Context) {
        LogHelper.d("Initializing", "Stop Fused Handler")
        // LocationHandler builds a fresh instance just to stop, so the client and PendingIntent
        // are rebuilt here. Because getBroadcast returns the matching PendingIntent, removal still
        // reaches a request made by another instance.
        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
            pendingIntent = getReceiverPendingIntent(context)
        }
        if (fusedLocationClient == null || pendingIntent == null) {
            return
        }
        // After cancel, sending through this PendingIntent fails, so no further broadcasts reach
        // the receiver.
        pendingIntent!!.cancel()
        fusedLocationClient!!.removeLocationUpdates(pendingIntent!!)
    }


}
