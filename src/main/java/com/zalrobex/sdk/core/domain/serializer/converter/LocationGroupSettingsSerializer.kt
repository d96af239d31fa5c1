/*
 * Converts GroupSettings to and from a flat JSON object of six numeric keys. serialize copies each
 * property under the same name it has on the interface. deserialize wraps the object in
 * JsonGroupSettings, which reads every key at construction and substitutes GroupSettings.Default
 * for any key that is missing. Null input yields null either way.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.GroupSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class LocationGroupSettingsSerializer: ItemSerializer<GroupSettings> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): GroupSettings? {
        if (json == null) return null
        // A non-object element throws ClassCastException at this cast.
        return JsonGroupSettings(json as JsonObject)
    }

    override fun serialize(
        src: GroupSettings?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return if (src == null) null else JsonObject().apply {
            addProperty("maxDistance", src.maxDistance)
            addProperty("maxAccuracy", src.maxAccuracy)
            addProperty("minWifiRssi", src.minWifiRssi)
            addProperty("maxWifi", src.maxWifi)
            addProperty("minTimeTriggerWifiScan", src.minTimeTriggerWifiScan)
            addProperty("maxTimeGroupByWifiScan", src.maxTimeGroupByWifiScan)
        }
    }

    /**
     * Unlike the lazy cell settings reader, this class parses all six values in its constructor,
     * so a non-numeric value throws during deserialize itself.
     */
    class JsonGroupSettings(json: JsonObject): GroupSettings {

        override val maxDistance: Int = json["maxDistance"]?.asInt ?: GroupSettings.Default.maxDistance

        override val maxAccuracy: Int = json["maxAccuracy"]?.asInt ?: GroupSettings.Default.maxAccuracy

        override val minWifiRssi: Int = json["minWifiRssi"]?.asInt ?: GroupSettings.Default.minWifiRssi

        override val maxWifi: Int = json["maxWifi"]?.asInt ?: GroupSettings.Default.maxWifi

        /**
         * The two time keys are read as Long, matching the Long properties that serialize wrote.
         */
        override val minTimeTriggerWifiScan: Long = json["minTimeTriggerWifiScan"]?.asLong ?: GroupSettings.Default.minTimeTriggerWifiScan

        override val maxTimeGroupByWifiScan: Long = json["maxTimeGroupByWifiScan"]?.asLong ?: GroupSettings.Default.maxTimeGroupByWifiScan

    }

}
