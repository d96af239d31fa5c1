/*
 * Current-time helpers: epoch seconds, truncated by integer division, and the current Date.
 */
package com.garlano.ituner.utils

import java.util.Date

object Utils {
    @JvmStatic
    fun getCurrentTimeInSeconds(): Long = System.currentTimeMillis() / 1000

    @JvmStatic
    fun getCurrentDate(): Date = com.garlano.android.getCurrentDate()
}
