// Stand-in for Verve's HyBid SDK (not served here): set-up and consent calls that reach no server.
package net.pubnative.lite.sdk

import android.app.Application
import net.pubnative.lite.sdk.vpaid.enums.AudioState

object HyBid {
    private val userDataManager = UserDataManager()

    @JvmStatic fun initialize(appToken: String, application: Application) {}
    @JvmStatic fun setLocationUpdatesEnabled(enabled: Boolean) {}
    @JvmStatic fun setVideoAudioStatus(state: AudioState) {}
    @JvmStatic fun getUserDataManager() = userDataManager
}

class UserDataManager internal constructor() {
    fun grantConsent() {}
    fun denyConsent() {}
    fun removeIABGDPRConsentString() {}
}
