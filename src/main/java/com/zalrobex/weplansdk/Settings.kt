/*
 * Keeps the SDK's per-KPI settings as JSON strings in one private SharedPreferences file and hands
 * them out as wrappers that render back to JSON. A process-wide SdkRepositoryProvider owns the
 * preferences, which are reached through SdkRepository and ConfigRepository. Each ConfigRepository
 * call builds a new StoredSettings, and that StoredSettings reads its key afresh on every get.
 */
package com.zalrobex.weplansdk

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zalrobex.sdk.core.domain.serializer.converter.SpeedTestConfigSerializer

// The KPI settings the SDK keeps (as its remote configuration gave them) and hands to the host app.

/** The SDK's repositories, one set per process. */
class SdkRepositoryProvider private constructor(context: Context) {
    private val repository = SdkRepository(context.getSharedPreferences("weplansdk_config", Context.MODE_PRIVATE))

    fun repository() = repository

    companion object {
        @Volatile
        private var provider: SdkRepositoryProvider? = null

        /**
         * Double-checked locking on the volatile field builds the provider once. Later calls
         * return that provider whatever context they pass, and only the application context is
         * kept.
         */
        fun from(context: Context): SdkRepositoryProvider =
            provider ?: synchronized(this) { provider ?: SdkRepositoryProvider(context.applicationContext).also { provider = it } }
    }
}

class SdkRepository(preferences: SharedPreferences) {
    private val config = ConfigRepository(preferences)

    fun config() = config
}

/** Each KPI's settings as stored JSON, or its default while none is stored. */
class ConfigRepository(private val preferences: SharedPreferences) {
    fun videoSettings() = StoredSettings(preferences, "video_settings", ::VideoSettings, VideoSettings(JsonObject()))

    fun webSettings() = StoredSettings(preferences, "web_settings", ::WebSettings, WebSettings(JsonObject()))

    fun speedTestSettings() = StoredSettings(preferences, "speed_test_settings", ::SpeedTestSettings,
        SpeedTestSettings(SpeedTestConfigSerializer().serialize(SpeedTestConfiguration.Default, null, null) as JsonObject))
}

class StoredSettings<T>(
    private val preferences: SharedPreferences,
    private val key: String,
    private val parse: (JsonObject) -> T,
    private val default: T
) {
    /**
     * A missing key gives the default, but a stored string that is not a JSON object throws here
     * instead. With nothing stored, videoSettings().get().toJsonString() is "{}".
     */
    fun get(): T = preferences.getString(key, null)?.let { parse(JsonParser.parseString(it).asJsonObject) } ?: default
}

class VideoSettings(private val json: JsonObject) {
    fun toJsonString(): String = json.toString()
}

class WebSettings(private val json: JsonObject) {
    fun toJsonString(): String = json.toString()
}

class SpeedTestSettings(private val json: JsonObject) {
    fun toJsonString(): String = json.toString()
}
