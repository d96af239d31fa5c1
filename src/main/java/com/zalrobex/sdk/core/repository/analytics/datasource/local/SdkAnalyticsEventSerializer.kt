/*
 * Converts an AnalyticsEvent to and from a JSON object with "name", a "params" array and a
 * millisecond "timestamp". serialize builds that object by hand, and deserialize wraps the
 * incoming object in a JsonEvent that reads every field at construction. Both directions pass the
 * params list through the companion gson with listType, so each parameter goes through
 * ParamSerializer as a {type, key, value} object.
 */
package com.zalrobex.sdk.core.repository.analytics.datasource.local

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AnalyticsEvent
import com.zalrobex.weplansdk.EventParam
import com.zalrobex.weplansdk.ParamType
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class SdkAnalyticsEventSerializer: ItemSerializer<AnalyticsEvent> {

    companion object {
        /**
         * serialize and JsonEvent both use this gson instance; because the adapter is registered
         * for the whole EventParam hierarchy, every parameter subclass is handled by
         * ParamSerializer.
         */
        private val gson = GsonBuilder()
            .registerTypeHierarchyAdapter(
                EventParam::class.java,
                ParamSerializer()
            )
            .create()

        /**
         * This keeps the element type of the list, so Gson applies the EventParam adapter to each
         * element of the "params" array.
         */
        private val listType = object: TypeToken<List<EventParam<Any>>>() {}.type
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): AnalyticsEvent? {
        return json?.let {
            // The cast requires a JSON object, so a JSON array, primitive or JsonNull passed here
            // throws a ClassCastException.
            JsonEvent(it as JsonObject)
        }
    }

    override fun serialize(
        src: AnalyticsEvent?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("name", it.name)
                // An event named "open" with a single LongParam("n", 5) produces
                // {"name":"open","params":[{"type":…,"key":"n","value":5}],"timestamp":<millis>}.
                add("params", gson.toJsonTree(it.params(), listType))
                addProperty("timestamp", it.date.millis)
            }
        }
    }

    internal class ParamSerializer : ItemSerializer<EventParam<Any>> {

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): EventParam<Any>? {
            // Any input that is not an object, including JsonNull, is dropped as null.
            if (json?.isJsonObject != true) return null
            val jsonParam = json as JsonObject
            // A missing "type", or a null result from fromName, becomes Unknown, and Unknown
            // returns null below.
            val paramType = jsonParam.get("type")?.asString?.let { ParamType.fromName(it) } ?: ParamType.Unknown
            // A parameter without a "key" is dropped.
            val paramKey = jsonParam.get("key")?.asString ?: return null

            return when(paramType) {
                // For String and Long parameters a "value" must be present, because the !! throws
                // when it is absent.
                ParamType.StringValue -> EventParam.StringParam(paramKey, jsonParam.get("value")?.asString!!)
                ParamType.LongValue -> EventParam.LongParam(paramKey, jsonParam.get("value")?.asLong!!)
                ParamType.Unknown -> null
            }
        }

        override fun serialize(
            src: EventParam<Any>?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {
            return src?.let {
                JsonObject().apply {
                    addProperty("type", it.type().value())
                    addProperty("key", it.key())
                    // The value is cast according to the declared type, so a mismatch throws a
                    // ClassCastException. An Unknown parameter is written as its toString, but
                    // deserialize later discards it because Unknown maps to null.
                    when(it.type()) {
                        ParamType.StringValue -> addProperty("value", it.value() as String)
                        ParamType.LongValue -> addProperty("value", it.value() as Long)
                        ParamType.Unknown -> addProperty("value", it.value().toString())
                    }
                }
            }
        }
    }

    class JsonEvent(json: JsonObject): AnalyticsEvent {
        /**
         * Missing fields fall back to an empty name, an empty params list and a date of 0, so a
         * partial object still builds an event.
         */
        override val name: String = json.get("name")?.asString ?: ""
        private val paramList: List<EventParam<Any>> = json.getAsJsonArray("params")?.let {
            gson.fromJson<List<EventParam<Any>>>(it, listType)
        } ?: emptyList()
        /**
         * The timestamp is read back as milliseconds, the same unit serialize writes from
         * date.millis.
         */
        override val date: WeplanDate =
            json.get("timestamp")?.let { WeplanDate(it.asLong) } ?: WeplanDate(0)

        override fun params(): List<EventParam<Any>> = paramList
    }

}
