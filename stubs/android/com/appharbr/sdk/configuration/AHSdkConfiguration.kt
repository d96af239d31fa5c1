// Stand-in for the AppHarbr ad-quality SDK's configuration (not served here).
package com.appharbr.sdk.configuration

class AHSdkDebug(val enabled: Boolean) {
    var blockAll = false
        private set

    fun withBlockAll(blockAll: Boolean) = apply { this.blockAll = blockAll }
}

class AHSdkConfiguration private constructor(val apiKey: String, val debug: AHSdkDebug?, val muteAd: Boolean) {
    class Builder(private val apiKey: String) {
        private var debug: AHSdkDebug? = null
        private var muteAd = false
        fun withDebugConfig(debug: AHSdkDebug) = apply { this.debug = debug }
        fun withMuteAd(mute: Boolean) = apply { muteAd = mute }
        fun build() = AHSdkConfiguration(apiKey, debug, muteAd)
    }
}
