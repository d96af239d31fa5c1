package com.tordato.countryradios.remoteconfig.cmppopup

import org.json.JSONObject

/**
 * When the consent (CMP) popup may first show, counted from the first launch, and how long it waits
 * before showing again; from the `CONSENT_CONFIGURATION` JSON.
 */
data class CmpPopupConfiguration(val timeSinceFirstLaunchMinutes: Long, val timeSinceLastPopupMinutes: Long) {
    companion object {
        /**
         * Eligible from the first launch, then at most once every 24 * 60 = 1440 minutes.
         */
        val DEFAULT = CmpPopupConfiguration(timeSinceFirstLaunchMinutes = 0, timeSinceLastPopupMinutes = 24 * 60)

        /** Throws on malformed JSON or a missing key. */
        fun parse(json: String): CmpPopupConfiguration = JSONObject(json).let {
            // Both keys are required; a missing one throws and no default is filled in.
            CmpPopupConfiguration(it.getLong("timeSinceFirstLaunchMinutes"), it.getLong("timeSinceLastPopupMinutes"))
        }
    }
}
