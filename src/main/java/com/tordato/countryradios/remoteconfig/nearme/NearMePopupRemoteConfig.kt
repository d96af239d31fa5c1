package com.tordato.countryradios.remoteconfig.nearme

import com.garlano.ituner.analytics2.AnalyticsManager2.LocationPermissionTestBranch
import com.garlano.ituner.usagetracker.AppUsageTrackerModule
import org.json.JSONObject

/** Where the app asks for the location permission that near-me needs. */
enum class NearMePopupLocation(internal val branch: LocationPermissionTestBranch) {
    NO_POPUP(LocationPermissionTestBranch.NO_POPUP),
    SHOW_AT_MAIN_ACTIVITY(LocationPermissionTestBranch.POPUP_AT_MAIN_ACTIVITY),
    SHOW_INSIDE_NEAR_ME(LocationPermissionTestBranch.POPUP_INSIDE_NEAR_ME),
    AFTER_PLAY(LocationPermissionTestBranch.AFTER_PLAY)
}

/**
 * Each location maps to exactly one analytics branch, fixed in the enum.
 */
fun NearMePopupLocation.toAnalytics(): LocationPermissionTestBranch = branch

/**
 * Whether the location permission is asked at [location]: the place the remote config names. The
 * tracker's sessions are the user's; the prompt itself asks only while the permission is missing.
 */
@Suppress("UNUSED_PARAMETER")
fun shouldRequestLocationPermission(config: NearMePopupRemoteConfig, location: NearMePopupLocation, tracker: AppUsageTrackerModule) =
    config.popupLocation == location

/** The near-me location popup settings of `SHOW_LOCATION_POPUP_SETTINGS`. */
data class NearMePopupRemoteConfig(val popupLocation: NearMePopupLocation) {
    companion object {
        /**
         * Used when no config is parsed: the permission is asked inside near-me.
         */
        val DEFAULT = NearMePopupRemoteConfig(NearMePopupLocation.SHOW_INSIDE_NEAR_ME)
    }
}

/**
 * valueOf is case-sensitive: the value must spell a constant exactly, such as "AFTER_PLAY".
 */
object NearMePopupParser {
    /** Throws on malformed JSON or an unknown location. */
    fun parse(json: String) = NearMePopupRemoteConfig(NearMePopupLocation.valueOf(JSONObject(json).getString("popupLocation")))
}
