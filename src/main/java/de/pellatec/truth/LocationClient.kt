/*
 * Puts location requests behind an interface that returns Play Services Tasks, with a companion
 * factory choosing the implementation. Without Play Services it returns a no-op source. Otherwise
 * it wraps the fused provider client and falls back to a reflection-based client when that call
 * hits an IncompatibleClassChangeError.
 */
package de.pellatec.truth

import android.app.PendingIntent
import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task

interface LocationClient {
    fun requestLocationUpdates(config: LocationConfig, pendingIntent : PendingIntent): Task<Void>?
    fun requestLocationUpdates(config: LocationConfig, callback: LocationCallback, looper: Looper): Task<Void>?
    fun getCurrentLocation(priority: Int, cancellationToken: CancellationToken?): Task<Location>?
    fun getLastLocation(): Task<Location>?
    fun removeLocationUpdates(pendingIntent: PendingIntent): Task<Void>?
    fun removeLocationUpdates(callback: LocationCallback): Task<Void>?

    companion object LocationClientFactory {

        // playServices can be passed in to override the availability check; by default it asks
        // GoogleApiAvailability.
        fun createLocationClient(
            context: Context,
            playServices: () -> Boolean = { isPlayServicesAvailable(context) }
        ): LocationClient {
            return when {
                !playServices() -> NoOpLocationSource()
                else -> try {
                    val fusedClient = LocationServices.getFusedLocationProviderClient(context)
                    // This call sits inside the try, so an IncompatibleClassChangeError thrown by
                    // it also leads to the reflective client.
                    fusedClient.flushLocations()
                    FusedLocationSource(fusedClient)
                } catch (e: IncompatibleClassChangeError) {
                    ReflectiveLocationClient(context)
                }
            }
        }

        // True only for ConnectionResult.SUCCESS; any other result, such as an update being
        // required, counts as unavailable.
        fun isPlayServicesAvailable(context: Context): Boolean {
            return GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        }
    }
}
