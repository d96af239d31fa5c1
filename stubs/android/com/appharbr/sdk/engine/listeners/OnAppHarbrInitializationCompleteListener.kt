// Stand-in for the AppHarbr ad-quality SDK's start-up listener (not served here).
package com.appharbr.sdk.engine.listeners

import com.appharbr.sdk.engine.InitializationFailureReason

interface OnAppHarbrInitializationCompleteListener {
    fun onSuccess()
    fun onFailure(reason: InitializationFailureReason)
}
