package io.cyvonex.geolocation.helper.data

import android.content.Context
import android.content.SharedPreferences
import io.cyvonex.geolocation.helper.GlobalHelper

/**
 * The SDK's own settings and counters: update interval, days of locations kept, and the daily cap
 * of stored locations with today's count.
 */
class PreferenceSharedHelper private constructor(private val preferences: SharedPreferences) {

    /**
     * Each setter uses apply: reads from these preferences see the value at once, while the disk
     * write happens later.
     */
    var intervalHours: Int
        get() = preferences.getInt("interval_hours", 1)
        set(value) = preferences.edit().putInt("interval_hours", value).apply()

    var databaseDays: Int
        get() = preferences.getInt("database_days", 7)
        set(value) = preferences.edit().putInt("database_days", value).apply()

    var maxDailyLocations: Int
        get() = preferences.getInt("max_daily_locations", 200)
        set(value) = preferences.edit().putInt("max_daily_locations", value).apply()

    /** The count of locations stored today; a new UTC day starts at zero. */
    private val dailyCount: Int
        get() = if (preferences.getString("daily_day", null) == today()) preferences.getInt("daily_count", 0) else 0

    /**
     * A cap of zero or less counts as reached from the start.
     */
    fun maxDailyReach(): Boolean = dailyCount >= maxDailyLocations

    fun dailyIncrement() {
        // This stamps today's day, so the first increment of a new day writes 1.
        preferences.edit().putString("daily_day", today()).putInt("daily_count", dailyCount + 1).apply()
    }

    /**
     * The day key is the first 10 characters of formatDate's output, so the date must come first
     * there.
     */
    private fun today() = GlobalHelper.formatDate(GlobalHelper.getCurrentTimeMillis()).substring(0, 10)

    companion object {
        // The platform returns the same preferences object for this name, so instances hold no
        // state of their own.
        fun getInstance(context: Context) = PreferenceSharedHelper(
            context.applicationContext.getSharedPreferences("cyvonex_location", Context.MODE_PRIVATE)
        )
    }
}
