// Stand-in for the AppHarbr ad-quality SDK (not served here): it starts at once and checks no ad.
package com.appharbr.sdk.engine

import android.content.Context
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener

enum class InitializationFailureReason { MISSING_API_KEY }

object AppHarbr {
    @JvmStatic
    fun initialize(context: Context, configuration: AHSdkConfiguration, listener: OnAppHarbrInitializationCompleteListener) {
        if (configuration.apiKey.isBlank()) listener.onFailure(InitializationFailureReason.MISSING_API_KEY) else listener.onSuccess()
    }
}
