package io.cyvonex.geolocation.helper

import android.util.Log

/** The SDK's log: debug lines only in debug mode, errors always. */
object LogHelper {
    /**
     * Volatile, so a change made on one thread is seen by logging calls on the others.
     */
    @Volatile
    var debugModeEnabled = false

    fun d(tag: String, message: String) {
        if (debugModeEnabled) Log.d(tag, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
