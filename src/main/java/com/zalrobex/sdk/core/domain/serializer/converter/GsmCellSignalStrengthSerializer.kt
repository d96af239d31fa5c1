/*
 * Converts GSM signal strength readings to and from JSON. serialize starts from the object that
 * CellSignalStrengthSerializer builds for the shared fields. It then adds signal strength, bit
 * error rate and timing advance, skipping any value equal to Int.MAX_VALUE. SignalStrengthImpl
 * reads each value lazily on the first getter call, and each field has its own default for an
 * absent key.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CellSignalStrengthSource
import com.zalrobex.weplansdk.GsmCellSignalStrength
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class GsmCellSignalStrengthSerializer: ItemSerializer<GsmCellSignalStrength> {

    // Int.MAX_VALUE marks a value that is not available
    private fun JsonObject.addIfPresent(property: String, value: Int) {
        if (value != Int.MAX_VALUE) {
            addProperty(property, value)
        }
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): GsmCellSignalStrength {
        return SignalStrengthImpl(json as JsonObject)
    }

    override fun serialize(
        src: GsmCellSignalStrength,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        // The cast requires the base serializer to return a JsonObject, because the GSM-only
        // fields are appended to that object.
        return (CellSignalStrengthSerializer()
            .serialize(src, typeOfSrc, context) as JsonObject).apply {
                addIfPresent("signalStrength", src.getSignalStrength())
                addIfPresent("bitErrorRate", src.getBitErrorRate())
                addIfPresent("timingAdvance", src.getTimingAdvance())
            }
    }

    class SignalStrengthImpl(json: JsonObject): GsmCellSignalStrength {

        override val source: CellSignalStrengthSource =
            json["source"]?.let { CellSignalStrengthSource.get(it.asInt) } ?: CellSignalStrengthSource.Unknown

        /**
         * Read defaults do not all match the write-side skip rule. A bitErrorRate or
         * signalStrength skipped as Int.MAX_VALUE reads back as 99, while a skipped timingAdvance
         * reads back as Int.MAX_VALUE.
         */
        private val bitErrorRateValue by lazy {
            json["bitErrorRate"]?.asInt ?: 99
        }

        private val timingAdvanceValue by lazy {
            json["timingAdvance"]?.asInt ?: Int.MAX_VALUE
        }

        private val signalStrengthValue by lazy {
            json["signalStrength"]?.asInt ?: 99
        }

        private val rssiValue by lazy {
            // The rssi, dbm and asu keys come from CellSignalStrengthSerializer.Field, so they
            // match the names the base serializer writes.
            json[CellSignalStrengthSerializer.Field.rssi]?.asInt ?: Int.MAX_VALUE
        }

        private val dbmValue by lazy {
            json[CellSignalStrengthSerializer.Field.dbm]?.asInt ?: 99
        }

        private val asu by lazy {
            json[CellSignalStrengthSerializer.Field.asu]?.asInt ?: 0
        }

        override fun getSignalStrength(): Int = signalStrengthValue

        override fun getRssi(): Int = rssiValue

        override fun getBitErrorRate(): Int = bitErrorRateValue

        override fun getTimingAdvance(): Int = timingAdvanceValue

        override fun getDbm(): Int = dbmValue
    }
}
