// Stand-in for DT Exchange (Fyber marketplace SDK, not served here): set-up and consent calls that
// reach no server.
package com.fyber.inneractive.sdk.external

object InneractiveAdManager {
    @JvmStatic fun setMuteVideo(mute: Boolean) {}
    @JvmStatic fun destroy() {}
    @JvmStatic fun setGdprConsent(consent: Boolean) {}
    @JvmStatic fun setGdprConsentString(tcString: String) {}
    @JvmStatic fun clearGdprConsentData() {}
}
