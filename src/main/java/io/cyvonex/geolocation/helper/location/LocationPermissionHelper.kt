/*
 * Answers three yes-or-no checks before location work: whether fine location permission is
 * granted, whether coarse location permission is granted, and whether Google Play services is
 * ready on the device.
 */
package io.cyvonex.geolocation.helper.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

object LocationPermissionHelper {
    fun hasFineLocationPermission(context: Context): Boolean = granted(context, Manifest.permission.ACCESS_FINE_LOCATION)

    fun hasCoarseLocationPermission(context: Context): Boolean = granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Any result other than SUCCESS, such as an update-required or disabled state, counts as
     * unavailable.
     */
    fun isGooglePlayServicesAvailable(context: Context): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    private fun granted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
