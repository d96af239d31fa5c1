/*
 * Converts CellSettings to and from a flat JSON object. serialize writes its four values under
 * fixed keys. deserialize wraps the object in JsonCellSettings, which reads each key on first
 * access and falls back to CellSettings.Default when the key is absent. A null input gives null in
 * both directions.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CellSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class LocationCellSettingsSerializer: ItemSerializer<CellSettings> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): CellSettings? {
        if (json == null) return null
        // The cast assumes a JSON object, so any other element type throws ClassCastException
        // here.
        return JsonCellSettings(json as JsonObject)
    }

    override fun serialize(
        src: CellSettings?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return if (src == null) null else JsonObject().apply {
            addProperty("locationMinAccuracy", src.minAccuracy)
            addProperty("locationMaxElapsedTime", src.maxElapsedTime)
            addProperty("locationGeohashLevel", src.geohashLevel)
            addProperty("cellBanTime", src.cellBanTime)

        }
    }

    class JsonCellSettings(json: JsonObject): CellSettings {

        /**
         * Lazy, so the key is parsed on first read and then cached; a value that is not a number
         * fails at that read, not during deserialize.
         */
        override val minAccuracy: Int by lazy {
            json["locationMinAccuracy"]?.asInt ?: CellSettings.Default.minAccuracy
        }

        override val maxElapsedTime: Int by lazy {
            json["locationMaxElapsedTime"]?.asInt
                ?: CellSettings.Default.maxElapsedTime
        }

        override val geohashLevel: Int by lazy {
            json["locationGeohashLevel"]?.asInt ?: CellSettings.Default.geohashLevel
        }

        override val cellBanTime: Long by lazy {
            json["cellBanTime"]?.asLong ?: CellSettings.Default.cellBanTime
        }
    }

}
