// Stand-in for AppLovin's mediation extras and legacy adapter class (not served here).
package com.applovin.mediation

import android.os.Bundle

class ApplovinAdapter

object AppLovinExtras {
    class Builder {
        private var muteAudio = false
        fun setMuteAudio(mute: Boolean) = apply { muteAudio = mute }
        fun build() = Bundle().apply { putBoolean("mute_audio", muteAudio) }
    }
}
