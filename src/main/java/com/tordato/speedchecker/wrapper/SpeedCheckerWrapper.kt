package com.tordato.speedchecker.wrapper

import android.app.Activity
import com.speedchecker.sdk.SpeedcheckerSdk

/** The app's side of the Speedchecker SDK, started with the main screen. */
object SpeedCheckerWrapper {
    /**
     * Takes an Activity rather than the Application.
     */
    fun init(activity: Activity) = SpeedcheckerSdk.init(activity)
}
