/*
 * Collects locations through the platform LocationManager and a LocationListener, as the path used
 * when fused location is not in use. initNativeLocation must set both the manager and the listener
 * before createLocationRequest, which does nothing while either is null. Each received location is
 * passed on its own to LocationHelper for storing. Provider status callbacks re-run the request,
 * so the chosen provider follows which providers are enabled.
 */
package io.cyvonex.geolocation.receiver

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle

import io.cyvonex.geolocation.helper.LogHelper
import io.cyvonex.geolocation.helper.location.LocationHelper
import io.cyvonex.geolocation.helper.location.LocationPermissionHelper

/**
 * This class is the providing the android native location updates handler.
 * It requests location updates from the GPS or network provider, depending on the granted permissions.
 */
class LocationNative {
    private var mLocationListener: LocationListener? = null
    private var mLocationManager: LocationManager? = null

    fun initNativeLocation(context: Context) {
        LogHelper.d("Location - Handler", "Run Native Handler")
        mLocationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        createLocationListener(context)
        createLocationRequest(context)
    }

    fun createLocationListener(context: Context) {
        // The listener keeps the context passed in here for as long as it stays registered.
        mLocationListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                onLocationReceived(location, context)
            }

            // All three provider callbacks re-register. For example, enabling GPS while updates
            // come from the network provider switches the listener over to GPS when fine
            // permission is granted.
            override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
                createLocationRequest(context)
            }

            override fun onProviderEnabled(provider: String) {
                createLocationRequest(context)
            }

            override fun onProviderDisabled(provider: String) {
                createLocationRequest(context)
            }

        }
    }

    fun createLocationRequest(context: Context) {
        // Exceptions such as a SecurityException from a permission revoked between the check and
        // the request are swallowed, leaving whatever registration state was reached.
        try {
            if (mLocationListener != null && mLocationManager != null) {
                // Removing first keeps a re-run from leaving the listener on the old provider, so
                // there is at most one active registration for it.
                mLocationManager!!.removeUpdates(mLocationListener!!)

                // With fine permission GPS is preferred and network is the fallback. With only
                // coarse permission only network is tried. If no allowed provider is enabled,
                // nothing is requested.
                if (LocationPermissionHelper.hasFineLocationPermission(context)) {

                    if (mLocationManager != null && mLocationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        // A time and distance of zero ask for every update the provider produces.
                        mLocationManager!!.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            0L,
                            0f,
                            mLocationListener!!
                        )
                    } else if (mLocationManager != null && mLocationManager!!.isProviderEnabled(
                            LocationManager.NETWORK_PROVIDER
                        )
                    ) {
                        mLocationManager!!.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            0L,
                            0f,
                            mLocationListener!!
                        )
                    }
                } else if (LocationPermissionHelper.hasCoarseLocationPermission(context)) {
                    if (mLocationManager != null && mLocationManager!!.isProviderEnabled(
                            LocationManager.NETWORK_PROVIDER
                        )
                    ) {
                        mLocationManager!!.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            0L,
                            0f,
                            mLocationListener!!
                        )
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Only unregisters the listener. The manager and listener fields are kept, and LocationHandler
     * drops this instance after calling stop.
     */
    fun stop() {
        LogHelper.d("Initializing", "Stop Native Handler")
        if (mLocationListener == null || mLocationManager == null) return
        mLocationManager!!.removeUpdates(mLocationListener!!)
    }

    fun onLocationReceived(location: Location?, context: Context) {
        // A null location is ignored. Otherwise it is wrapped in a one-item list for the shared
        // storing path.
        if (location == null) return
        LocationHelper.cleanLocationsAndPutInDatabase(listOf(location), context)
    }
}
