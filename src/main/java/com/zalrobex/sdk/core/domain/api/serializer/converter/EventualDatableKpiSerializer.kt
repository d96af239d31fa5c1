package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.zalrobex.weplansdk.EventualDatableKpi
import java.lang.reflect.Type

/** Writes the fields every eventual KPI record shares; the KPI's own serializer adds the rest. */
class EventualDatableKpiSerializer : JsonSerializer<EventualDatableKpi> {
    /**
     * A null record serializes to null.
     */
    override fun serialize(src: EventualDatableKpi?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? =
        src?.let {
            JsonObject().apply {
                // timestamp holds date.millis, and serializationMethod holds the method's value.
                addProperty("timestamp", it.date.millis)
                addProperty("serializationMethod", it.getSerializationMethod().value)
            }
        }
}
