// Stand-in for Amazon Publisher Services (aps-sdk, not served here): registration and slot set-up
// that bid for nothing.
package com.amazon.device.ads

import android.content.Context

object AdRegistration {
    @JvmStatic fun getInstance(appKey: String, context: Context) = this
    @JvmStatic fun enableLogging(enabled: Boolean) {}
    @JvmStatic fun enableTesting(enabled: Boolean) {}
    @JvmStatic fun useGeoLocation(enabled: Boolean) {}
    @JvmStatic fun setAdNetworkInfo(info: DTBAdNetworkInfo) {}
    @JvmStatic fun addSlotGroup(group: SlotGroup) {}

    class SlotGroup(val name: String) {
        private val slots = mutableListOf<DTBAdSize>()
        fun addSlot(size: DTBAdSize) {
            slots += size
        }
    }
}

enum class DTBAdNetwork { ADMOB }

class DTBAdNetworkInfo(val network: DTBAdNetwork)

class DTBAdSize(val width: Int, val height: Int, val slotUuid: String)
