/*
 * Turns one AnalyticsEvent into the outgoing form: the event name, a flat "params" object mapping
 * each key to its value, and "timestamp_micros". AnalyticsRequestSerializer calls it for every
 * event in a batch.
 */
package com.zalrobex.sdk.core.repository.analytics.datasource.remote

import com.zalrobex.weplansdk.AnalyticsEvent
import com.zalrobex.weplansdk.ParamType
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class RemoteAnalyticsEventSerializer : JsonSerializer<AnalyticsEvent> {
    companion object {

    }

    override fun serialize(
        src: AnalyticsEvent?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // A null event gives an empty object.
        return JsonObject().apply {
            src?.let {
                addProperty("name", it.name)

                JsonObject().apply {
                    // Parameters are flattened to key: value, so a repeated key keeps only its
                    // last value. Parameters of any type other than String or Long are left out.
                    src.params().forEach { param ->
                        when (param.type()) {
                            ParamType.StringValue -> addProperty(param.key(), param.value() as String)
                            ParamType.LongValue -> addProperty(param.key(), param.value() as Long)
                            else -> { /* Skip */
                            }
                        }
                    }
                }.also { params ->
                    add("params", params)
                }

                // Milliseconds become microseconds, so 1500 ms is written as 1500000.
                addProperty("timestamp_micros", src.date.millis * 1_000)
            }
        }
    }


}
