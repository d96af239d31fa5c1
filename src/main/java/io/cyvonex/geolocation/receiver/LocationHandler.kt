package io.cyvonex.geolocation.receiver

import android.content.Context

import androidx.annotation.Keep

import io.cyvonex.geolocation.helper.LogHelper
import io.cyvonex.geolocation.helper.location.LocationPermissionHelper

/**
 * This is a singleton that will use Google Play Services to determine whether the device supports Fused Location Api or not,
 * and subsequently invoke [LocationNative] or [LocationFused] to start requesting location updates for the current state of the SDK.
 */
class LocationHandler {
    private var locationFused: LocationFused? = null
    private var nativeLocation: LocationNative? = null

    @Keep
    companion object {
        /**
         * Lazily created, unsynchronised singleton shared by the receiver's initialize and stop.
         */
        private var locationHandler: LocationHandler? = null
        @Keep
        fun getInstance(): LocationHandler {
            if (locationHandler == null) {
                locationHandler = LocationHandler()
            }
            return locationHandler!!
        }
    }

    fun initHandler(context: Context) {
        LogHelper.d("Initializing", "Create Location Handler")
        // Fused setup is tried first; any Exception or a missing Play Services class falls back to
        // native updates.
        try {
            initFused(context)
            // If the fused location setup fails, we catch the exception and fall back to native location
        } catch (e: Exception) {
            LogHelper.d("Location - Handler", "Exception" + e)
            initNativeLocation(context)
        } catch (_: NoClassDefFoundError) {
            LogHelper.d("Location - Handler", "NoClassDefFoundError")
            initNativeLocation(context)
        }
    }

    fun initNativeLocation(context: Context) {
        // Only starts native updates once; a second call while nativeLocation is set does nothing.
        if (nativeLocation == null) {
            nativeLocation = LocationNative()
            nativeLocation!!.initNativeLocation(context)
            return
        }
    }

    fun initFused(context: Context) {

        LogHelper.d("Location - Handler", "Google play Services availability: ${LocationPermissionHelper.isGooglePlayServicesAvailable(context)}")
        // we check if Google Play Services is available on the device
        if (LocationPermissionHelper.isGooglePlayServicesAvailable(context)) {
            LogHelper.d("Location - Handler", "Google play Services available: Using location Fused")
            // initialize the fused location
            stopHandlerNative()
            // An existing LocationFused is not re-initialised, so repeated init calls keep the
            // current request.
            if (locationFused == null) {
                locationFused = LocationFused()
                locationFused!!.initFusedLocation(context)
            }
        }

        // if Google Play Services is not available, use native location
        if (locationFused == null) {
            LogHelper.d("Location - Handler", "Google play Services not available: Using location native")
            stopHandlerNative()
            nativeLocation = LocationNative()
            nativeLocation!!.initNativeLocation(context)
        }
    }

    fun stopHandler(context: Context) {
        LogHelper.d("Initializing", "Stop Location Handler")
        stopHandlerNative()
        stopHandlerFused(context)
    }

    fun stopHandlerNative() {
        if (nativeLocation != null) nativeLocation!!.stop()
        nativeLocation = null
    }

    fun stopHandlerFused(context: Context) {
        // Stop uses a fresh LocationFused when none is held, relying on the equal PendingIntent to
        // remove updates registered by an earlier process.
        if (LocationPermissionHelper.isGooglePlayServicesAvailable(context)) {
            if (locationFused == null) locationFused = LocationFused()
            if (locationFused != null) locationFused!!.stop(context)
            locationFused = null
        }
    }
}
