package io.cyvonex.geolocation.helper

import android.content.Context
import android.os.Build
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object GlobalHelper {
    /**
     * Get the user advertising id if exists.
     */
    fun getAdvertisingId(context: Context): String {
        // Returns an empty string when the id is unavailable, when it is the fixed all-zero value,
        // or when any exception is thrown.
        var idAdvertiser = ""
        try {
            // This is a blocking call and can throw, for example when Play services are missing.
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            idAdvertiser = adInfo.id!!
            if (idAdvertiser == "00000000-0000-0000-0000-000000000000") {
                idAdvertiser = ""
            }
        } catch (ignored: Exception) {
        }
        return idAdvertiser
    }

    /**
     * Get the device name and OS release.
     */
    fun getOsVersion(): String {
        // Example result: "generic_x86 / 11".
        return Build.DEVICE + " / " + Build.VERSION.RELEASE
    }

    /**
     * Get the SDK version release.
     */
    fun getSDKVersion(): String {
        // Hard-coded. It must be updated by hand whenever the SDK is released.
        return "4.5.2"
    }

    /**
     * Format a timestamp in milliseconds as a UTC date string.
     */
    fun formatDate(millis: Long): String {
        // Creating the Date.
        val date = Date(millis)

        // Formatting the date.
        val dateFormatGmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
        // Forced to UTC so the trailing 'Z' is accurate. Example: 0 becomes
        // "1970-01-01T00:00:00Z". A new formatter is built on each call because SimpleDateFormat
        // is not thread-safe.
        dateFormatGmt.timeZone = TimeZone.getTimeZone("UTC")

        return dateFormatGmt.format(date)
    }

    /**
     * Current time in milliseconds.
     */
    fun getCurrentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    /**
     * True only when the androidx test runner class is on the classpath.
     */
    fun isRunningInAndroidTest(): Boolean {
        return try {
            Class.forName("androidx.test.platform.app.InstrumentationRegistry")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
