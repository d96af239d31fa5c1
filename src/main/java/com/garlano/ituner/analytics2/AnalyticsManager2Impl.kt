/*
 * Forwards the app's analytics calls to every AnalyticsService in the list it is given, walking
 * the list in order. Each method either sets user properties or logs events on all services, and a
 * few return early on out-of-range input. Most methods go through the two top-level helpers,
 * setUserProperty and logEvent, which hold the shared loop. Before sending, values are turned into
 * fixed strings: enums become labels, numbers become decimal text or bucketed ranges, and long tab
 * names are cut short. The class keeps no mutable state of its own, so its methods can be called
 * in any order.
 */
package com.garlano.ituner.analytics2

import android.os.Bundle
import androidx.core.os.bundleOf
import com.garlano.coreprovider.analytics.AnalyticsService
import com.garlano.ituner.analytics2.AnalyticsManager2.FirstSessionClicks
import com.garlano.ituner.analytics2.AnalyticsManager2.GdprUserState
import com.garlano.ituner.analytics2.AnalyticsManager2.LocationPermissionTestBranch
import java.util.Locale
import kotlin.math.abs
import timber.log.Timber

/**
 * The services list is the only state and is read on every call. With an empty list, every method
 * does nothing beyond its Timber log line.
 */
class AnalyticsManager2Impl(
    private val services: List<AnalyticsService>
) : AnalyticsManager2 {

    /**
     * Named arguments are used because this signature lists the four flags in a different order
     * from the service call, so passing them by position would mix up the consent flags.
     */
    override fun setUserAnalyticsConsent(adStorage: Boolean, analyticsStorage: Boolean, adPersonalization: Boolean, adUserData: Boolean) {
        for (service in services) {
            service.setUserAnalyticsConsent(analyticsStorage = analyticsStorage, adStorage = adStorage, adUserData = adUserData, adPersonalization = adPersonalization)
        }
    }

    override fun setGdprAllowPersonalizedAds(userState: GdprUserState) {
        Timber.d("setGdprAllowPersonalizedAds => $userState")
        // The when is an exhaustive expression over the enum with no else branch. Adding a
        // GdprUserState constant therefore stops compilation until it is given a label here.
        val userProperty = when (userState) {
            GdprUserState.UNKNOWN        -> "UNKNOWN"
            GdprUserState.OUTSIDE_GDPR   -> "OUTSIDE_GDPR"
            GdprUserState.CONSENTED      -> "CONSENTED"
            GdprUserState.REJECTED       -> "REJECTED"
        }
        setUserProperty(services, "GDPR_POPUP_RESULT", userProperty)
    }

    override fun setCurrentListingType(isGrid: Boolean) {
        val listingType = if (isGrid) "GRID" else "LIST"
        setUserProperty(services, "RADIOS_LISTING_TYPE", listingType)
    }

    /**
     * The value is sent as plain decimal text, so 1500 becomes "1500" with no bucketing, unlike
     * the rates in setUserAdsRatios.
     */
    override fun setUserLtv(lifetimeValue: Long) {
        setUserProperty(services, "USER_LTV", lifetimeValue.toString())
    }

    override fun setFirstSessionTimestamp(timestamp: Long) {
        setUserProperty(services, "FIRST_SESSION_TIMESTAMP", timestamp.toString())
    }

    override fun setFirstSessionVersionName(versionName: String) {
        setUserProperty(services, "FIRST_SESSION_VERSION", versionName)
    }

    override fun setCurrentLocationPermission(value: String) {
        // An empty value sets no property on any service.
        if (value.isEmpty()) return
        setUserProperty(services, "CURRENT_LOCATION", value)
    }

    override fun setUserAlarmTime(enabled: Boolean, minutesFromMidnight: Int) {
        // Only minutes 0 through 1439 are accepted. For example, 1440 or -1 returns without
        // setting either alarm property.
        if (minutesFromMidnight < 0 || minutesFromMidnight >= (24 * 60)) return
        val key = (if (enabled) "ALARM_TIME_ENABLED" else "ALARM_TIME_DISABLED")
        // Groups the time into 10-minute ranges, e.g. 17:23 becomes "17:20-17:29"
        val hours = minutesFromMidnight / 60
        val minutes = minutesFromMidnight % 60
        // Trace for 1043 minutes: hours = 17, minutes = 23, tens = 2, so the bucket starts at
        // minute 20 and ends at minute 29.
        val tens = minutes / 10
        // Locale.ROOT keeps ASCII digits on any device locale, and %02d pads to two digits. For
        // example, 5 minutes after midnight gives "00:00-00:09".
        val floorStart = String.format(Locale.ROOT, "%02d:%02d", hours, (tens * 10))
        val floorEnd = String.format(Locale.ROOT, "%02d:%02d", hours, (tens * 10) + 9)
        val value = "$floorStart-$floorEnd"
        setUserProperty(services, key, value)
    }

    /**
     * Sets four properties. The three rates are sent as quarter buckets from roundToFloatRange,
     * while the interstitial count is sent as exact decimal text.
     */
    override fun setUserAdsRatios(playsPerSessionRate: Float, interstitialsCount: Long, interstitialsPerSessionRate: Float, interstitialsPerSessionRateLast5: Float) {
        setUserProperty(services, "plays_sessions_rate", playsPerSessionRate.roundToFloatRange())
        setUserProperty(services, "interstitials_count", interstitialsCount.toString())
        setUserProperty(services, "interstitials_rate", interstitialsPerSessionRate.roundToFloatRange())
        setUserProperty(services, "interstitial_rate_last_5", interstitialsPerSessionRateLast5.roundToFloatRange())
    }

    override fun clickedFavorites() {
        Timber.d("clickedFavorites()")
        logEvent(services, "V2_CLICKED_FAVORITES")
    }

    override fun clickedNationals() {
        Timber.d("clickedNationals()")
        logEvent(services, "V2_CLICKED_NATIONALS")
    }

    override fun clickedRegionals() {
        Timber.d("clickedRegionals()")
        logEvent(services, "V2_CLICKED_REGIONALS")
    }

    override fun clickedWorld() {
        Timber.d("clickedWorld()")
        logEvent(services, "V2_CLICKED_WORLD")
    }

    override fun clickedPodcasts() {
        Timber.d("clickedPodcasts()")
        logEvent(services, "V2_CLICKED_PODCASTS")
    }

    override fun clickedSettings() {
        Timber.d("clickedSettings()")
        logEvent(services, "V2_CLICKED_SETTINGS")
    }

    override fun clickedHomeTab(tabName: CharSequence) {
        // The name is cut to at most 100 characters, and that shortened value is what goes into
        // the TAB_NAME parameter.
        val trimmedTabName = tabName.trimEventValueParameter()
        Timber.d("clickedNationalsTab() => $trimmedTabName")
        val params = Bundle().apply {
            putCharSequence("TAB_NAME", trimmedTabName)
        }
        logEvent(services, "V2_CLICKED_HOME_TAB", params)
    }

    override fun clickedRegionList() {
        Timber.d("clickedRegionList()")
        logEvent(services, "V2_CLICKED_REGION_LIST")
    }

    override fun viewedRegionList() {
        Timber.d("viewedRegionList()")
        logEvent(services, "V2_VIEWED_REGION_LIST")
    }

    override fun viewedRegionDetail() {
        Timber.d("viewedRegionDetail()")
        logEvent(services, "V2_VIEWED_REGION_DETAIL")
    }

    override fun viewedWorldRadiosMainTop() {
        Timber.d("viewedWorldRadiosMainTop()")
        logEvent(services, "V2_VIEWED_WORLD_MAIN_TOP")
    }

    override fun viewedWorldRadiosByGenre() {
        Timber.d("viewedWorldRadiosByGenre()")
        logEvent(services, "V2_VIEWED_WORLD_BY_GENRE")
    }

    override fun viewedWorldRadiosByCountry() {
        Timber.d("viewedWorldRadiosByCountry()")
        logEvent(services, "V2_VIEWED_WORLD_BY_COUNTRY")
    }

    override fun viewedWorldRadiosByAnyList() {
        Timber.d("viewedWorldRadiosByAnyList()")
        logEvent(services, "V2_VIEWED_WORLD_RADIOS_BY_X_LIST")
    }

    override fun listenedOver5Hours() {
        Timber.d("listenedOver5Hours()")
        logEvent(services, "V2_LISTENED_OVER_5_HOURS")
    }

    override fun listenedOver10Hours() {
        Timber.d("listenedOver10Hours()")
        logEvent(services, "V2_LISTENED_OVER_10_HOURS")
    }

    override fun stationPlayed(stationId: Long) {
        Timber.d("stationPlayed()")
        val params = Bundle().apply {
            // The id is stored as a String parameter rather than a Long, e.g. 42 becomes "42".
            putString("STATION_ID", stationId.toString())
        }
        logEvent(services, "PLAYED_STATION", params)
    }

    override fun radioPlayStartSuccess() {
        Timber.d("radioPlayStartSuccess()")
        logEvent(services, "V3_RADIO_PLAY_SUCCESS")
    }

    override fun radioPlayStartFailed(stationId: Long, isFallback: Boolean) {
        Timber.d("radioPlayStartFailed()")
        // The station id and the fallback flag, as strings, group failures by station and fallback.
        logEvent(services, "V3_RADIO_PLAY_FAILED", bundleOf("ID" to stationId.toString(), "IS_FALLBACK" to isFallback.toString()))
    }

    override fun podcastPlayStartSuccess() {
        Timber.d("podcastPlayStartSuccess()")
        logEvent(services, "V3_PODCAST_PLAY_SUCCESS")
    }

    override fun podcastPlayStartFailed(podcastId: Long, isFallback: Boolean) {
        Timber.d("podcastPlayStartFailed()")
        // The podcast id and the fallback flag, as strings, group failures by podcast and fallback.
        logEvent(services, "V3_PODCAST_PLAY_FAILED", bundleOf("ID" to podcastId.toString(), "IS_FALLBACK" to isFallback.toString()))
    }

    //region V2

    override fun usedSearch() {
        Timber.d("usedSearch()")
        logEvent(services, "V2_USED_SEARCH")
    }

    override fun openedPlayerDetail() {
        Timber.d("openedPlayerDetail()")
        logEvent(services, "OPENED_PLAYER_DETAIL")
    }

    override fun changedClockModeSetting(clockModeSettingsEnabled: Boolean) {
        Timber.d("changedClockModeSetting($clockModeSettingsEnabled)")
        val key = if (clockModeSettingsEnabled) "CLOCK_MODE_ENABLED" else "CLOCK_MODE_DISABLED"
        logEvent(services, key)
    }

    override fun addedToFavorites() {
        Timber.d("addedToFavorites()")
        logEvent(services, "V2_ADDED_TO_FAVORITES")
    }

    override fun usedAlarm() {
        Timber.d("usedAlarm()")
        logEvent(services, "V2_USED_ALARM")
    }

    override fun clickedListingList() {
        Timber.d("clickedListingList()")
        logEvent(services, "V2_CLICKED_LISTING_LIST")
    }

    override fun clickedListingGrid() {
        Timber.d("clickedListingGrid()")
        logEvent(services, "V2_CLICKED_LISTING_GRID")
    }

    override fun clickedBatteryPreference() {
        Timber.d("clickedBatteryPreference()")
        logEvent(services, "V2_BATTERY_PREFERENCE_CLICKED")
    }

    override fun adsSawInterstitial() {
        Timber.d("adsSawInterstitial()")
        logEvent(services, "ADS_SAW_INTERSTITIAL")
    }

    override fun adsShowInterstitialFailed() {
        Timber.d("adsShowInterstitialFailed()")
        logEvent(services, "ADS_SHOW_INTERSTITIAL_FAILED")
    }

    override fun showSuggestionsNotification() {
        Timber.d("showSuggestionsNotification()")
        logEvent(services, "NOTIF_SUGGESTED_SHOW_NOTIFICATION")
    }

    override fun clickedSuggestionsNotificationListen() {
        Timber.d("clickedSuggestionsNotificationListen()")
        logEvent(services, "NOTIF_SUGGESTED_LISTEN")
    }

    override fun clickedSuggestionsNotificationPlayable(position: Int) {
        Timber.d("clickedSuggestionsNotificationPlayable()")
        // positions outside 1..4 are reported as 0
        val fixedPosition = 0.takeIf { position !in 1..4 } ?: position
        // The event name carries the position, so only five names can appear. For example,
        // position 3 gives NOTIF_SUGGESTED_PLAY_3, and position 7 gives NOTIF_SUGGESTED_PLAY_0.
        logEvent(services, "NOTIF_SUGGESTED_PLAY_$fixedPosition")
    }

    override fun permissionLocationGranted(branch: LocationPermissionTestBranch) {
        // Some labels differ from the enum constant names; for example, POPUP_AT_MAIN_ACTIVITY
        // logs LOCATION_GRANTED_POPUP_MAIN_ACTIVITY. permissionLocationRejected repeats this
        // mapping, so both must be changed together to keep the names matching.
        val branchName = when (branch) {
            LocationPermissionTestBranch.NO_POPUP -> "NO_POPUP"
            LocationPermissionTestBranch.POPUP_AT_MAIN_ACTIVITY -> "POPUP_MAIN_ACTIVITY"
            LocationPermissionTestBranch.POPUP_INSIDE_NEAR_ME -> "POPUP_NEAR_ME"
            LocationPermissionTestBranch.AFTER_PLAY -> "AFTER_PLAY"
        }
        logEvent(services, "LOCATION_GRANTED_$branchName")
    }

    override fun permissionLocationRejected(branch: LocationPermissionTestBranch) {
        val branchName = when (branch) {
            LocationPermissionTestBranch.NO_POPUP -> "NO_POPUP"
            LocationPermissionTestBranch.POPUP_AT_MAIN_ACTIVITY -> "POPUP_MAIN_ACTIVITY"
            LocationPermissionTestBranch.POPUP_INSIDE_NEAR_ME -> "POPUP_NEAR_ME"
            LocationPermissionTestBranch.AFTER_PLAY -> "AFTER_PLAY"
        }
        logEvent(services, "LOCATION_REJECTED_$branchName")
    }

    override fun fetchedRemoteConfigParams() {
        Timber.d("fetchedRemoteConfigParams()")
        logEvent(services, "FETCHED_REMOTE_CONFIG_DATA")
    }

    //region Monitor Conf

    override fun beganShowingAutoCloseInterstitial() {
        Timber.d("beganShowingAutoCloseInterstitial()")
        // The loop calls each service's logEvent directly with only the event name, without going
        // through the logEvent helper and without passing a bundle argument.
        for (service in services) {
            service.logEvent("MONITOR_INTERSTITIAL_SHOWN")
        }
    }

    override fun autoClosedInterstitial() {
        Timber.d("autoClosedInterstitial()")
        for (service in services) {
            service.logEvent("MONITOR_INTERSTITIAL_AUTO_CLOSED")
        }
    }

    override fun userClosedInterstitialManually() {
        Timber.d("userClosedInterstitialManually()")
        for (service in services) {
            service.logEvent("MONITOR_INTERSTITIAL_CLOSED_BY_USER")
        }
    }

    override fun firstSessionFirstClickInTopStations() {
        Timber.d("firstSessionFirstClickInTopStations()")
        logEvent(services, "FIRST_CLICK_PLAY_ITEM")
    }

    override fun firstSessionFirstClickInCustomTab() {
        Timber.d("firstSessionFirstClickInCustomTab()")
        logEvent(services, "FIRST_CLICK_PLAY_ITEM_CUSTOM_TAB")
    }

    override fun firstSessionFirstClickInPodcasts() {
        Timber.d("firstSessionFirstClickInPodcasts()")
        logEvent(services, "FIRST_CLICK_PLAY_ITEM_PODCASTS")
    }

    override fun firstSessionFirstClickInLegacyStations() {
        Timber.d("firstSessionFirstClickInLegacyStations()")
        logEvent(services, "FIRST_CLICK_PLAY_ITEM_LEGACY_STATIONS")
    }

    override fun firstSessionFirstClickInRegions() {
        Timber.d("firstSessionFirstClickInLegacyStations()")
        logEvent(services, "FIRST_CLICK_PLAY_ITEM_LOCALS")
    }

    override fun firstSessionFirstClickInWorldRadios() {
        Timber.d("firstSessionFirstClickInLegacyStations()")
        logEvent(services, "FIRST_CLICK_PLAY_ITEM_WORLD_RADIOS")
    }

    override fun firstSessionFirstClickSearch() {
        Timber.d("firstSessionFirstClickSearch()")
        logEvent(services, "FIRST_CLICK_SEARCH")
    }

    override fun firstSessionAnyClick(where: FirstSessionClicks) {
        Timber.d("firstSessionAnyClick: $where")

        // Each click kind maps to a fixed label. HomeTab also embeds its title, and that title is
        // not trimmed, unlike in clickedHomeTab; a title "Rock" gives "Home tab: Rock".
        val value = when (where) {
            FirstSessionClicks.Favorites -> "Favorites"
            FirstSessionClicks.HomeOrNationals -> "Home or Nationals"
            is FirstSessionClicks.HomeTab -> "Home tab: ${where.title}"
            FirstSessionClicks.Podcasts -> "Podcasts"
            FirstSessionClicks.Preferences -> "Preferences"
            FirstSessionClicks.RegionList -> "Region List"
            FirstSessionClicks.RegionListDetail -> "Region List Detail"
            FirstSessionClicks.World -> "World tab"
            FirstSessionClicks.WorldByGenre -> "World by Genre"
            FirstSessionClicks.WorldByCountry -> "World by Country"
            FirstSessionClicks.Search -> "Search"
            is FirstSessionClicks.PodcastItem -> "Podcast play item"
            is FirstSessionClicks.RadioItem -> "Radio play item"
        }

        // Only the two play-item kinds carry a position, and every other kind gives null, which
        // skips the play event below.
        val position: Int? = when (where) {
            is FirstSessionClicks.PodcastItem -> where.position
            is FirstSessionClicks.RadioItem -> where.position
            else -> null
        }
        // For a play-item click, two events go out, FIRST_SESSION_PLAY first and then
        // FIRST_SESSION_CLICK. Every other click logs only FIRST_SESSION_CLICK. Here the position
        // is stored as an Int parameter through bundleOf.
        position?.let {
            Timber.d("firstSession play position: $it")
            logEvent(services, "FIRST_SESSION_PLAY", bundleOf("FIRST_SESSION_PLAY_POSITION" to it))
        }

        logEvent(services, "FIRST_SESSION_CLICK", bundleOf("FIRST_SESSION_CLICK_WHERE" to value))
    }

    override fun cmpPopupDisplayed() {
        Timber.d("cmpPopupDisplayed()")
        logEvent(services, "CMP_CONSENT_SHOW_POPUP")
    }

    override fun cmpChosePersonalizedAds() {
        Timber.d("cmpChosePersonalizedAds")
        logEvent(services, "CMP_ALLOW_PERSONALIZED_ADS")
    }

    override fun cmpChoseNonPersonalizedAds() {
        Timber.d("cmpChoseNonPersonalizedAds")
        logEvent(services, "CMP_NON_PERSONALIZED_ADS")
    }

    override fun cmpChoseLimitedAds() {
        Timber.d("cmpChoseLimitedAds")
        logEvent(services, "CMP_LIMITED_ADS")
    }

    override fun cmpChoseUnknown() {
        Timber.d("cmpChoseUnknown")
        logEvent(services, "CMP_UNKNOWN")
    }

    override fun cmpPopupRepeatedDisplayed() {
        Timber.d("cmpPopupRepeatedDisplayed()")
        logEvent(services, "CMP_CONSENT_SHOW_REPOPUP")
    }

    override fun cmpPopupRepeatedAccepted() {
        Timber.d("cmpPopupRepeatedAccepted()")
        logEvent(services, "CMP_CONSENT_ACCEPTED_REPOPUP")
    }

    override fun cmpPopupRepeatedRejected() {
        Timber.d("cmpPopupRepeatedRejected()")
        logEvent(services, "CMP_CONSENT_REJECTED_REPOPUP")
    }

    //endregion

    private fun CharSequence.trimEventValueParameter(): CharSequence {
        val maxLength = 100 // longer values are cut to this many characters
        // subSequence(0, maxLength) keeps the first 100 characters. A 130-character name becomes
        // 100 characters long, while one of exactly 100 is returned unchanged.
        return if (this.length > maxLength) {
            subSequence(0, maxLength)
        } else {
            this
        }
    }

    /**
     * Reports a rate as the quarter-wide range holding its fractional part, rather than the exact
     * value.
     */
    private fun Float.roundToFloatRange(): String {
        // Float % 1 keeps the sign of the value, so abs makes the fraction non-negative, and
        // subtracting it leaves the whole part. Trace for 2.6f: decimals is about 0.6 and unitPart
        // is 2, so the result is "2.50 to 2.74".
        val decimals = abs(this % 1)
        val unitPart = (this - decimals).toInt()
        return when {
            decimals >= 0f && decimals < 0.25f -> "$unitPart.00 to $unitPart.24"
            decimals >= 0.25f && decimals < 0.5f -> "$unitPart.25 to $unitPart.49"
            decimals >= 0.5f && decimals < 0.75f -> "$unitPart.50 to $unitPart.74"
            decimals >= 0.75f -> "$unitPart.75 to $unitPart.99"
            else -> "$this"
        }
    }

}

/**
 * A module-wide helper that sets the same key and value on each service in list order. It is used
 * by the class's property setters.
 */
internal fun setUserProperty(
    services: List<AnalyticsService>,
    key: String,
    value: String
) {
    for (analyticsService in services)
        analyticsService.setUserProperty(key, value)
}

/**
 * The bundle defaults to null, so events without parameters pass null to each service. When a
 * bundle is given, the same Bundle instance is handed to every service in turn.
 */
internal fun logEvent(
    services: List<AnalyticsService>,
    eventName: String,
    bundle: Bundle? = null,
) {
    for (analyticsService in services)
        analyticsService.logEvent(eventName, bundle)
}
