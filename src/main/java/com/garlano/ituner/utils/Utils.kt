package com.garlano.ituner.utils

object Utils {
    @JvmStatic
    fun getCurrentTimeInSeconds(): Long = System.currentTimeMillis() / 1000
}
