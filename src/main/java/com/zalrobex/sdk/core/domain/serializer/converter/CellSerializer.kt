/*
 * Turns cells into JSON and back with Gson, tagging each with its cellType name and looking that
 * name up to pick the identity and signal classes when reading. serialize and deserialize must
 * agree on the property names; signal and signalStrength are optional and are both read with the
 * cell type's signal class.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CdmaCellIdentity
import com.zalrobex.weplansdk.CdmaCellSignal
import com.zalrobex.weplansdk.CellType
import com.zalrobex.weplansdk.ConnectionStatus
import com.zalrobex.weplansdk.GsmCellIdentity
import com.zalrobex.weplansdk.GsmCellSignal
import com.zalrobex.weplansdk.LteCellIdentity
import com.zalrobex.weplansdk.LteCellSignal
import com.zalrobex.weplansdk.NrCellIdentity
import com.zalrobex.weplansdk.NrCellSignal
import com.zalrobex.weplansdk.WcdmaCellIdentity
import com.zalrobex.weplansdk.WcdmaCellSignal
import java.lang.reflect.Type

/** Writes a cell with its type, so that it reads back as the same kind of cell. */
class CellSerializer : ItemSerializer<Cell<*, *>> {

    /**
     * A type missing from this map reads back as Cell.UnknownCell, losing its identity and signal.
     */
    private val classes = mapOf(
        CellType.NR to (NrCellIdentity::class.java to NrCellSignal::class.java),
        CellType.LTE to (LteCellIdentity::class.java to LteCellSignal::class.java),
        CellType.WCDMA to (WcdmaCellIdentity::class.java to WcdmaCellSignal::class.java),
        CellType.GSM to (GsmCellIdentity::class.java to GsmCellSignal::class.java),
        CellType.CDMA to (CdmaCellIdentity::class.java to CdmaCellSignal::class.java)
    )

    override fun serialize(src: Cell<*, *>?, typeOfSrc: Type?, context: JsonSerializationContext): JsonElement? =
        src?.let {
            JsonObject().apply {
                // The enum constant's name is written, so renaming a CellType constant stops
                // stored JSON from reading back.
                addProperty("cellType", it.cellType.name)
                add("identity", context.serialize(it.identity))
                // A missing signal is left out rather than written as null; deserialize checks for
                // its absence the same way.
                it.signal?.let { signal -> add("signal", context.serialize(signal)) }
                it.signalStrength?.let { signal -> add("signalStrength", context.serialize(signal)) }
                add("connection", context.serialize(it.connection))
            }
        }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext): Cell<*, *>? {
        val cell = json as? JsonObject ?: return null
        // "LTE" selects LteCellIdentity and LteCellSignal; a name not in CellType makes valueOf
        // throw IllegalArgumentException, and a missing cellType fails on asString.
        val (identityClass, signalClass) = classes[CellType.valueOf(cell["cellType"].asString)] ?: return Cell.UnknownCell
        return Cell.create(
            identity = context.deserialize(cell["identity"], identityClass),
            signal = cell["signal"]?.let { context.deserialize(it, signalClass) },
            connection = context.deserialize(cell["connection"], ConnectionStatus::class.java)
        ).apply {
            // signalStrength is applied after creation through updateSignalStrength, read with the
            // same signal class as signal.
            cell["signalStrength"]?.let { updateSignalStrength(context.deserialize(it, signalClass)) }
        }
    }
}
