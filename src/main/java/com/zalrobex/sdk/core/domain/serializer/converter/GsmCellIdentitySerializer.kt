/*
 * Converts GSM cell identities to and from JSON objects. serialize always writes source, mcc and
 * mnc. It writes cid and lac only when cid is below Int.MAX_VALUE, and adds arfcn and bsic only on
 * Nougat or later. Operator names appear only when they are non-null. CellIdentityImpl reads back
 * Int.MAX_VALUE for any absent numeric key and null for absent names, so omitted fields return as
 * those same sentinels.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils
import com.zalrobex.weplansdk.CellIdentitySource
import com.zalrobex.weplansdk.GsmCellIdentity
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class GsmCellIdentitySerializer : ItemSerializer<GsmCellIdentity> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): GsmCellIdentity {
        // A non-object element fails the cast with ClassCastException.
        return CellIdentityImpl(json as JsonObject)
    }

    override fun serialize(
        src: GsmCellIdentity,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        return JsonObject().apply {
            // The source is stored as its numeric value and mapped back through
            // CellIdentitySource.get when read.
            addProperty("source", src.source.value)

            addProperty("mcc", src.mcc)
            addProperty("mnc", src.mnc)

            // A cid equal to Int.MAX_VALUE suppresses cid, lac, arfcn and bsic together. For
            // example, cid 2147483647 with lac 1234 writes neither value, and lac then reads back
            // as Int.MAX_VALUE, not 1234.
            if (src.cid < Int.MAX_VALUE) {
                addProperty("cid", src.cid)
                addProperty("lac", src.lac)

                // On older OS versions arfcn and bsic are left out and read back as Int.MAX_VALUE.
                if (OSVersionUtils.isGreaterOrEqualThanNougat()) {
                    addProperty("arfcn", src.arfcn)
                    addProperty("bsic", src.bsic)
                }
            }

            src.operatorNameShort?.apply {
                addProperty("operatorNameShort", this)
            }

            src.operatorNameLong?.apply {
                addProperty("operatorNameLong", this)
            }
        }
    }

    class CellIdentityImpl(
        jsonObject: JsonObject
    ) : GsmCellIdentity {

        /**
         * A missing source key maps to Unknown.
         */
        override val source: CellIdentitySource =
            jsonObject["source"]?.let { CellIdentitySource.get(it.asInt) } ?: CellIdentitySource.Unknown

        override val cid: Int = if (jsonObject.has("cid")) {
            jsonObject["cid"].asInt
        } else {
            Int.MAX_VALUE
        }

        override val lac: Int = if (jsonObject.has("lac")) {
            jsonObject["lac"].asInt
        } else {
            Int.MAX_VALUE
        }

        override val mcc: Int = if (jsonObject.has("mcc")) {
            jsonObject["mcc"].asInt
        } else {
            Int.MAX_VALUE
        }

        override val mnc: Int = if (jsonObject.has("mnc")) {
            jsonObject["mnc"].asInt
        } else {
            Int.MAX_VALUE
        }

        override val arfcn: Int = if (jsonObject.has("arfcn")) {
            jsonObject["arfcn"].asInt
        } else {
            Int.MAX_VALUE
        }

        override val bsic: Int = if (jsonObject.has("bsic")) {
            jsonObject["bsic"].asInt
        } else {
            Int.MAX_VALUE
        }

        /**
         * Absent names stay null, which matches serialize skipping null names, so the round trip
         * keeps them absent.
         */
        override val operatorNameShort: String? = if (jsonObject.has("operatorNameShort")) {
            jsonObject["operatorNameShort"].asString
        } else {
            null
        }

        override val operatorNameLong: String? = if (jsonObject.has("operatorNameLong")) {
            jsonObject["operatorNameLong"].asString
        } else {
            null
        }
    }
}
