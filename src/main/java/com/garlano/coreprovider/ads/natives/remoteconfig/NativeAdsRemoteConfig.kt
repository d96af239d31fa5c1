/*
 * Wraps one enableOnSession value for native ads; DEFAULT is a getter that returns the NEVER_SHOW
 * preset of 0.
 */
package com.garlano.coreprovider.ads.natives.remoteconfig

data class NativeAdsRemoteConfig(
    val enableOnSession: Int
) {
    companion object {
        val NEVER_SHOW = NativeAdsRemoteConfig(0)
        val ALWAYS_SHOW = NativeAdsRemoteConfig(1)
        val DEFAULT get() = NEVER_SHOW
    }
}
