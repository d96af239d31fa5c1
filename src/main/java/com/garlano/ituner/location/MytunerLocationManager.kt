/*
 * Keeps the device's last known coordinates in preferences and refreshes them from a location
 * provider. Reads prefer the stored GPS pair and fall back to a separately stored IP-derived pair;
 * each parses strings to doubles and yields null when a key is missing or unparsable. A refresh
 * first checks for coarse or fine permission; without either, the activity or fragment is asked to
 * request both, and the outcome must reach onRequestPermissionsResult, which stamps the request
 * time and starts the refresh once either is granted. Refreshes read the provider's last or
 * current location, save both coordinates in one batch and send a location-updated event.
 */
package com.garlano.ituner.location

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.garlano.coreprovider.location.LocationProvider
import com.garlano.coreprovider.location.LocationValue
import com.garlano.ituner.MyApplication
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Holds no state of its own; coordinates and the request timestamp live only in preferences.
 */
object MytunerLocationManager {
    /**
     * Both are always requested together, and holding either one counts as permitted.
     */
    private val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission
            .ACCESS_FINE_LOCATION)

    /**
     * The getter runs on every access, so reads need no Context argument from callers.
     */
    private val application: Application
        get() = MyApplication.getInstance()

    @JvmStatic
    fun getLastLocationAnySource(): MytunerLocation? {
        // IP values are read only when the GPS read yields null, e.g. a stored GPS latitude "abc"
        // throws NumberFormatException, gives null and falls through to the IP pair.
        return getLastLocationGps() ?: getLastLocationIp()
    }

    @JvmStatic
    fun getLastLocationGps(): MytunerLocation? {
        try {
            val latitudeStr = PreferencesHelpers.getStringSetting(
                application,
                R.string.pref_key_location_latitude,
                null
            )
            val longitudeStr = PreferencesHelpers.getStringSetting(
                application,
                R.string.pref_key_location_longitude,
                null
            )

            // Both keys are required; a latitude stored without a longitude gives null, never a
            // partial location.
            return if (latitudeStr != null && longitudeStr != null) {
                val latitude = latitudeStr.toDouble()
                val longitude = longitudeStr.toDouble()
                MytunerLocation(latitude, longitude, MytunerLocation.Source.GPS)
            } else {
                null
            }
        } catch (nfe: NumberFormatException) {
            nfe.printStackTrace()
        }

        // Reached only after a parse failure.
        return null
    }

    @JvmStatic
    fun getLastLocationIp(): MytunerLocation? {
        try {
            // The elvis returns exit early on a missing key, with the same null result the GPS
            // reader gets by branching.
            val latitudeStr = PreferencesHelpers.getStringSetting(
                application,
                R.string.pref_key_location_ip_latitude,
                null
            )
                    ?: return null
            val longitudeStr = PreferencesHelpers.getStringSetting(
                application,
                R.string.pref_key_location_ip_longitude,
                null
            )
                    ?: return null

            val latitude = latitudeStr.toDouble()
            val longitude = longitudeStr.toDouble()
            return MytunerLocation(latitude, longitude, MytunerLocation.Source.NETWORK_IP)
        } catch (nfe: NumberFormatException) {
            nfe.printStackTrace()
        }

        return null
    }

    /* Needs permission and activity to trigger the request. */
    @JvmStatic
    fun triggerLocationUpdate(activity: Activity, requestCode: Int) {
        // Request permission
        if (!hasCoarseOrFinePermission(activity)) {
            // No location is read here; the outcome arrives later through the activity's
            // permission callback with requestCode.
            ActivityCompat.requestPermissions(activity, PERMISSIONS, requestCode)
        } else {
            triggerUpdatePhysicalLocation(activity)
        }
    }

    /* Needs permission and fragment to trigger the request. */
    @JvmStatic
    fun triggerLocationUpdate(fragment: Fragment, requestCode: Int) {
        // Request permission
        val context = fragment.requireContext()
        if (!hasCoarseOrFinePermission(context)) {
            // The outcome goes to the fragment's own callback, which then has to hand it to
            // onRequestPermissionsResult for the refresh to start.
            fragment.requestPermissions(PERMISSIONS, requestCode)
        } else {
            triggerUpdatePhysicalLocation(context)
        }
    }

    fun onRequestPermissionsResult(
        activity: Activity,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        // This turns true as soon as either coarse or fine is granted, matching
        // hasCoarseOrFinePermission.
        var anyGranted = false
        var hasLocationResult = false
        for (i in PERMISSIONS.indices) {
            // Each location permission is looked up by name because the arrays may hold other
            // permissions in any order; e.g. permissions [CAMERA, FINE] with grants [GRANTED,
            // DENIED]: coarse is absent, fine sits at index 1 and is denied, so hasLocationResult
            // is true and anyGranted stays false.
            val index = permissions.indexOf(PERMISSIONS[i])
            if (index != -1) {
                hasLocationResult = true
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    anyGranted = true
                    break
                }
            }
        }

        // A result with neither location permission, such as empty arrays, leaves the timestamp
        // and location untouched.
        if (hasLocationResult) {
            // Denials are stamped too, so the stored time marks the last answered request whatever
            // its outcome.
            updateLastRequestTimestamp()

            if (anyGranted) {
                triggerUpdatePhysicalLocation(activity)
            }
        }
    }

    @JvmStatic
    fun hasCoarseOrFinePermission(context: Context): Boolean {
        var hasCoarseOrFine: Boolean = false
        for (permission in PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager
                    .PERMISSION_GRANTED) {
                hasCoarseOrFine = true
                break
            }
        }
        return hasCoarseOrFine
    }

    @JvmStatic
    fun needsAnyPermissionRationale(activity: Activity): Boolean {
        // A rationale only matters when both permissions are missing, so holding either returns
        // false at once.
        val hasCoarseOrFine: Boolean = hasCoarseOrFinePermission(activity)
        if (hasCoarseOrFine) return false

        var somePermissionNeedsRationale: Boolean = false
        for (permission: String in PERMISSIONS) {
            // One permission needing a rationale is enough to return true.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                somePermissionNeedsRationale = true
                break
            }
        }

        return somePermissionNeedsRationale
    }

    /**
     * Requests the current GPS location (waiting at most [timeout]) and stores it when one is found.
     */
    suspend fun updateGpsLocationAndWait(context: Context, timeout: Long) {
        // timeout is passed through unchanged, in whatever unit the provider uses.
        val locationProvider = LocationProvider.getProvider(context)
        val requestLocationResult =
            locationProvider.getCurrentLocation(timeout)
        // A failure is only logged; getOrNull then gives null and the function returns without
        // saving, as it does for a successful null.
        if (requestLocationResult.exceptionOrNull() != null) {
            Timber.e("Error getting current location")
        }
        val location = requestLocationResult.getOrNull() ?: return
        // Preference writes are moved off the caller's dispatcher onto IO.
        withContext(Dispatchers.IO) {
            saveNewGpsPosition(context, location)
        }
    }

    private fun triggerUpdatePhysicalLocation(context: Context) {
        // The read runs on GlobalScope, so it outlives the calling activity or fragment; a null
        // last location, or a failed read (as without Play services), ends it without saving or
        // sending an event.
        GlobalScope.launch(Dispatchers.IO) {
            val locationProvider = LocationProvider.getProvider(context)
            // runCatching turns an exception thrown by getLastLocation into the same failure form
            // as a returned failed Result, so both end at the null check below.
            val getLocationResult = runCatching { locationProvider.getLastLocation() }.getOrElse { Result.failure(it) }
            val location = getLocationResult.getOrNull() ?: return@launch

            // saveNewGpsPosition sends LOCATION_UPDATED.
            this@MytunerLocationManager.saveNewGpsPosition(context, location)
        }
    }

    internal fun saveNewGpsPosition(context: Context, location: LocationValue) {
        PreferencesHelpers.setBatchSettings(context) {
            it.putString(
                context.getString(R.string.pref_key_location_latitude),
                location.latitude.toString()
            )
            it.putString(
                context.getString(R.string.pref_key_location_longitude),
                location.longitude.toString()
            )
        }
        // Sent only after the batch call returns, so listeners re-reading getLastLocationGps find
        // the new pair.
        EventsHelper.sendEvent(context, "com.garlano.mytuner.location.LOCATION_UPDATED")
    }

    private fun hasAllPermissions(context: Context): Boolean {
        var hasAll: Boolean = true
        for (permission in PERMISSIONS) {
            hasAll = hasAll && ContextCompat.checkSelfPermission(context, permission) ==
                    PackageManager
                            .PERMISSION_GRANTED
            if (!hasAll) {
                break
            }
        }

        return hasAll
    }

    private fun getLastRequestTimestamp(): Long {
        return PreferencesHelpers.getLongSetting(
            application,
            R.string.pref_key_location_last_timestamp, 0L
        )
    }

    private fun updateLastRequestTimestamp() {
        // Wall-clock milliseconds, the scale getLastRequestTimestamp reads back, where 0 means no
        // request was ever answered.
        val now = System.currentTimeMillis()
        PreferencesHelpers.setLongSetting(
            application, R.string.pref_key_location_last_timestamp,
            now
        )
    }
}
