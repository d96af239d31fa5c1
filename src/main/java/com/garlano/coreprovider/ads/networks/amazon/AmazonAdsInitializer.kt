/*
 * Sets up the Amazon ads SDK from an app key and up to three slot ids. init registers the key,
 * turns logging and testing on only for debuggable builds, enables geolocation and marks AdMob as
 * the ad network. It then registers a 320x50 slot group for each non-empty banner id and stores
 * the interstitial id in SLOT_ID_INTERSTITIAL for other code to read. The slot group names are
 * public constants, so other code can refer to the registered groups by name.
 */
package com.garlano.coreprovider.ads.networks.amazon

import android.app.Application
import android.content.pm.ApplicationInfo
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdSize

object AmazonAdsInitializer {

    const val SLOT_GROUP_BANNER_PREMIUM = "Tordato_SlotGroup_Banners_Premium"
    const val SLOT_GROUP_BANNER = "Tordato_SlotGroup_Banners"
    /**
     * Only init writes this value. It stays empty if init returns early on an empty app key or is
     * given an empty interstitial id.
     */
    var SLOT_ID_INTERSTITIAL = ""
        private set

    data class SlotInfo(
        val width: Int,
        val height: Int,
        val slotId: String,
    )

    fun init(
        application: Application,
        appKey: String,
        bannerPremiumSlotId: String,
        bannerSlotId: String,
        interstitialSlotId: String,
    ) {
        /**
         * An empty key skips all SDK setup. No slot groups are added, and SLOT_ID_INTERSTITIAL
         * keeps whatever value it had before.
         */
        if(appKey.isEmpty()) return

        val isDebuggable = application.isDebuggable()
        AdRegistration.enableLogging(isDebuggable)
        AdRegistration.enableTesting(isDebuggable)
        AdRegistration.getInstance(appKey, application)

        AdRegistration.useGeoLocation(true)

        val adMobNetworkInfo = DTBAdNetworkInfo(DTBAdNetwork.ADMOB)
        AdRegistration.setAdNetworkInfo(adMobNetworkInfo)

        initBannerSlotGroups(bannerPremiumSlotId, bannerSlotId)
        initInterstitialSlot(interstitialSlotId)
    }

    private fun Application.isDebuggable(): Boolean {
        // Infix and binds tighter than !=, so this masks the flags first. The result is nonzero
        // only when the FLAG_DEBUGGABLE bit is set.
        return 0 != applicationInfo.flags and
                ApplicationInfo.FLAG_DEBUGGABLE
    }

    private fun initBannerSlotGroups(
        premiumBannerSlotId: String,
        bannerSlotId: String
    ) {
        // Each group is added only when its id is non-empty. Both groups use the same 320 by 50
        // size and differ only in group name and slot id.
        if(premiumBannerSlotId.isNotEmpty()) {
            val premiumBannerGroup = createSlotGroup(
                groupName = SLOT_GROUP_BANNER_PREMIUM,
                slots = listOf(
                    SlotInfo(
                        width = 320,
                        height = 50,
                        slotId = premiumBannerSlotId,
                    ),
                ),
            )
            AdRegistration.addSlotGroup(premiumBannerGroup)
        }

        if(bannerSlotId.isNotEmpty()) {
            val bannerGroup = createSlotGroup(
                groupName = SLOT_GROUP_BANNER,
                slots = listOf(
                    SlotInfo(
                        width = 320,
                        height = 50,
                        slotId = bannerSlotId,
                    ),
                ),
            )
            AdRegistration.addSlotGroup(bannerGroup)
        }
    }

    private fun createSlotGroup(
        groupName: String,
        slots: List<SlotInfo>,
    ): AdRegistration.SlotGroup {
        // Adds one DTBAdSize per SlotInfo in list order, so an empty list yields an empty named
        // group.
        val slotGroup = AdRegistration.SlotGroup(groupName)
        slots.forEach { slotInfo ->
            slotGroup.addSlot(
                DTBAdSize(
                    slotInfo.width,
                    slotInfo.height,
                    slotInfo.slotId,
                )
            )
        }
        return slotGroup
    }

    private fun initInterstitialSlot(
        interstitialSlotId: String
    ) {
        SLOT_ID_INTERSTITIAL = interstitialSlotId
    }

    fun updateGdprConsent() {
        // No-op
    }

    fun updateLegacyConsent(isConsentGiven: Boolean) {
        // No-op
    }
}
