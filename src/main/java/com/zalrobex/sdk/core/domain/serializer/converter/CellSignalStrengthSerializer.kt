/*
 * Turns a CellSignalStrength into a flat JSON object for Gson: the source's integer code first,
 * then rssi and dbm only when they hold a reading. It only serializes, so nothing here reads the
 * object back.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.zalrobex.weplansdk.CellSignalStrength
import java.lang.reflect.Type

/** Writes the signal-strength fields every technology shares; Int.MAX_VALUE values are left out. */
class CellSignalStrengthSerializer : JsonSerializer<CellSignalStrength> {

    object Field {
        const val rssi = "rssi"
        const val dbm = "dbm"
        const val asu = "asu"
    }

    override fun serialize(src: CellSignalStrength, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement =
        JsonObject().apply {
            addProperty("source", src.source.value)
            // A reading of -70 gives "rssi": -70, while Int.MAX_VALUE gives no rssi key at all, so
            // readers must treat a missing key as not available.
            src.getRssi().takeIf { it != Int.MAX_VALUE }?.let { addProperty(Field.rssi, it) }
            src.getDbm().takeIf { it != Int.MAX_VALUE }?.let { addProperty(Field.dbm, it) }
        }
}
