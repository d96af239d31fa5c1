package com.tordato.countryradios

import android.content.Context
import android.location.LocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Proxy

/**
 * The device's part: Robolectric has no Google Play services, so the fused location client of
 * play-services-location fails there. On this device it answers from the platform's LocationManager
 * (the device's own fix, see [DeviceHost.setLocation]), with only the members the app calls: the
 * last and the current location. Tests that reach the location list it in `@Config(shadows = ...)`.
 */
@Implements(LocationServices::class)
class HostFusedLocation {
    companion object {
        @Implementation
        @JvmStatic
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient {
            // The location manager is looked up once per client.
            val locationManager = context.getSystemService(LocationManager::class.java)
            // Proxy can implement only interfaces, so this relies on FusedLocationProviderClient
            // being one.
            return Proxy.newProxyInstance(FusedLocationProviderClient::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { _, method, _ ->
                when (method.name) {
                    "getLastLocation", "getCurrentLocation" -> Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER))
                    else -> throw UnsupportedOperationException("not on this device: ${method.name}")
                }
            } as FusedLocationProviderClient
        }
    }
}
