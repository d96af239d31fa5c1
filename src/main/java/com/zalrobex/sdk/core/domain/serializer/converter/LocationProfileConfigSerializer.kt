/*
 * Converts a ProfileConfig, which holds twelve ConnectivityStatus values, to and from a JSON
 * object of twelve string keys. serialize stores each status as its value string.
 * JsonProfileConfig turns each string back through ConnectivityStatus.get when it is constructed.
 * The appForegroundStatus key and the three coverage keys are optional and fall back to
 * ProfileConfig.Default, while the other eight keys must be present. Unlike the other serializers
 * here, it implements Gson's JsonSerializer and JsonDeserializer directly and never returns null.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.weplansdk.ConnectivityStatus
import com.zalrobex.weplansdk.LocationProfile.ProfileConfig
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class LocationProfileConfigSerializer: JsonSerializer<ProfileConfig>,
    JsonDeserializer<ProfileConfig> {

    /**
     * A null or non-object json fails at this cast instead of yielding null.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): ProfileConfig = JsonProfileConfig(json as JsonObject)

    override fun serialize(
        src: ProfileConfig?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement = JsonObject().apply {
        // A null src produces an empty object rather than null.
        src?.also { config ->
            addProperty("appForegroundStatus", config.appForegroundStatus.value)
            addProperty("coverageOff", config.coverageOff.value)
            addProperty("coverageLimited", config.coverageLimited.value)
            addProperty("coverageNull", config.coverageNull.value)
            addProperty("onFoot", config.onFoot.value)
            addProperty("walking", config.walking.value)
            addProperty("running", config.running.value)
            addProperty("inVehicle", config.inVehicle.value)
            addProperty("onBicycle", config.onBicycle.value)
            addProperty("still", config.still.value)
            addProperty("tilting", config.tilting.value)
            addProperty("unknown", config.unknown.value)
        }
    }

    class JsonProfileConfig(json: JsonObject): ProfileConfig {

        /**
         * When the key is missing, the default is used and ConnectivityStatus.get is not called.
         */
        override val appForegroundStatus: ConnectivityStatus = json["appForegroundStatus"]?.asString?.let { ConnectivityStatus.get(it) }
            ?: ProfileConfig.Default.appForegroundStatus
        override val coverageOff: ConnectivityStatus = json["coverageOff"]?.asString?.let { ConnectivityStatus.get(it) }
            ?: ProfileConfig.Default.coverageOff
        override val coverageLimited: ConnectivityStatus = json["coverageLimited"]?.asString?.let { ConnectivityStatus.get(it) }
            ?: ProfileConfig.Default.coverageLimited
        override val coverageNull: ConnectivityStatus = json["coverageNull"]?.asString?.let { ConnectivityStatus.get(it) }
            ?: ProfileConfig.Default.coverageNull
        /**
         * There is no fallback here: if the key is missing, the lookup gives null and asString
         * throws, so deserializing the whole config fails.
         */
        override val onFoot: ConnectivityStatus = ConnectivityStatus.get(json["onFoot"].asString)
        override val walking: ConnectivityStatus = ConnectivityStatus.get(json["walking"].asString)
        override val running: ConnectivityStatus = ConnectivityStatus.get(json["running"].asString)
        override val inVehicle: ConnectivityStatus = ConnectivityStatus.get(json["inVehicle"].asString)
        override val onBicycle: ConnectivityStatus = ConnectivityStatus.get(json["onBicycle"].asString)
        override val still: ConnectivityStatus = ConnectivityStatus.get(json["still"].asString)
        override val tilting: ConnectivityStatus = ConnectivityStatus.get(json["tilting"].asString)
        override val unknown: ConnectivityStatus = ConnectivityStatus.get(json["unknown"].asString)
    }

}
