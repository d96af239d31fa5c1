/*
 * Declares the analytics contract the app reports through, with no implementation here. Most
 * methods take no arguments and mark that a single user action or ad, consent or playback outcome
 * happened. The set-prefixed methods instead pass user attributes such as consent flags, ad
 * ratios, lifetime value and alarm time. The nested enums and sealed interface fix the allowed
 * values for the consent, location-permission and first-session-click calls.
 */
package com.garlano.ituner.analytics2

interface AnalyticsManager2 {
    fun fetchedRemoteConfigParams()

    /**
     * The count is a Long while the three rates are Floats, so callers pass rates already computed
     * rather than raw totals.
     */
    fun setUserAdsRatios(
        playsPerSessionRate: Float,
        interstitialsCount: Long,
        interstitialsPerSessionRate: Float,
        interstitialsPerSessionRateLast5: Float
    )

    fun cmpPopupDisplayed()
    fun cmpChosePersonalizedAds()
    fun cmpChoseNonPersonalizedAds()
    fun cmpChoseLimitedAds()
    fun cmpChoseUnknown()

    fun viewedWorldRadiosMainTop()
    fun viewedWorldRadiosByGenre()
    fun viewedWorldRadiosByCountry()
    fun viewedWorldRadiosByAnyList()

    /**
     * UNKNOWN is its own state, separate from OUTSIDE_GDPR, so an undetermined region is reported
     * differently from one where GDPR does not apply.
     */
    enum class GdprUserState {
        UNKNOWN,
        OUTSIDE_GDPR,
        CONSENTED,
        REJECTED
    }

    fun setGdprAllowPersonalizedAds(state: GdprUserState)

    fun cmpPopupRepeatedDisplayed()
    fun cmpPopupRepeatedAccepted()
    fun cmpPopupRepeatedRejected()

    /**
     * All four consent flags are required on every call, so the signature allows no partial update
     * of a single flag.
     */
    fun setUserAnalyticsConsent(
        adStorage: Boolean,
        analyticsStorage: Boolean,
        adPersonalization: Boolean,
        adUserData: Boolean
    )

    fun adsSawInterstitial()


    fun adsShowInterstitialFailed()

    fun beganShowingAutoCloseInterstitial()

    fun autoClosedInterstitial()

    fun userClosedInterstitialManually()

    fun permissionLocationGranted(
        branch: LocationPermissionTestBranch
    )

    fun permissionLocationRejected(
        branch: LocationPermissionTestBranch
    )

    /**
     * Both the granted and rejected callbacks take this branch, so each permission outcome is tied
     * to the prompt placement that produced it.
     */
    enum class LocationPermissionTestBranch {
        NO_POPUP,
        POPUP_AT_MAIN_ACTIVITY,
        POPUP_INSIDE_NEAR_ME,
        AFTER_PLAY
    }

    fun setUserLtv(ltv: Long)

    /**
     * Time is one Int offset, so 07:30 is passed as 7 * 60 + 30 = 450.
     */
    fun setUserAlarmTime(isEnabled: Boolean, minutesFromMidnight: Int)

    fun usedAlarm()

    fun usedSearch()

    fun viewedRegionDetail()

    fun viewedRegionList()

    fun radioPlayStartSuccess()

    /**
     * Failures carry the item id and a fallback flag, while the matching success call carries
     * nothing.
     */
    fun radioPlayStartFailed(
        id: Long,
        isFallback: Boolean
    )

    fun podcastPlayStartFailed(
        id: Long,
        isFallback: Boolean
    )

    fun podcastPlayStartSuccess()

    fun clickedNationals()

    /**
     * Takes a CharSequence, whereas FirstSessionClicks.HomeTab holds a String, so passing a tab
     * title there needs toString().
     */
    fun clickedHomeTab(title: CharSequence)

    fun clickedWorld()

    fun showSuggestionsNotification()

    fun clickedSuggestionsNotificationPlayable(position: Int)

    fun clickedSuggestionsNotificationListen()

    fun clickedRegionals()

    fun clickedRegionList()

    fun clickedSettings()

    fun clickedBatteryPreference()

    fun changedClockModeSetting(on: Boolean)

    fun clickedPodcasts()

    fun clickedFavorites()

    fun setCurrentListingType(isGrid: Boolean)

    fun setCurrentLocationPermission(status: String)

    fun addedToFavorites()

    fun stationPlayed(stationId: Long)

    fun listenedOver5Hours()

    fun listenedOver10Hours()

    fun openedPlayerDetail()

    fun clickedListingList()

    fun clickedListingGrid()

    /**
     * Being sealed, a when over these cases can be exhaustive without an else. Data objects stand
     * for clicks with no payload, and the data classes carry a tab title or list position.
     */
    sealed interface FirstSessionClicks {
        data object HomeOrNationals : FirstSessionClicks
        data class HomeTab(val title: String) : FirstSessionClicks
        data object Search : FirstSessionClicks
        data object RegionList : FirstSessionClicks
        data object RegionListDetail : FirstSessionClicks
        data object Favorites : FirstSessionClicks
        data object Podcasts : FirstSessionClicks
        data object Preferences : FirstSessionClicks
        data object World : FirstSessionClicks
        data object WorldByCountry : FirstSessionClicks
        data object WorldByGenre : FirstSessionClicks
        data class RadioItem(val position: Int) : FirstSessionClicks
        data class PodcastItem(val position: Int) : FirstSessionClicks
    }

    fun firstSessionAnyClick(event: FirstSessionClicks)

    fun firstSessionFirstClickInLegacyStations()

    fun firstSessionFirstClickInTopStations()

    fun firstSessionFirstClickInCustomTab()

    fun firstSessionFirstClickSearch()

    fun firstSessionFirstClickInRegions()

    fun setFirstSessionTimestamp(timestamp: Long)

    fun setFirstSessionVersionName(versionName: String)

    fun firstSessionFirstClickInWorldRadios()

    fun firstSessionFirstClickInPodcasts()

}
