/*
 * Serializes a WebInfo by taking the JSON object built by the shared KPI serializer and appending
 * hostTestId, origin and a nested webAnalysis tree. A null source or a null base result yields
 * null.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.WebAnalysis
import com.zalrobex.weplansdk.WebInfo
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

internal class WebInfoSyncableSerializer : JsonSerializer<WebInfo> {

    companion object {
        private val kpiSerializer = EventualDatableKpiSerializer()
        /**
         * Created on first use with WebAnalysis registered in the factory, then shared by all
         * instances.
         */
        private val gson: Gson by lazy {
            GsonFactory.createGson(listOf(WebAnalysis::class.java))
        }
    }

    override fun serialize(
        src: WebInfo?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        src ?: return null

        Logger.Log.tag("Serializer").info("Serialize Web using method: ${src.getSerializationMethod().value}")
        // The base element is cast to JsonObject, so any non-object result makes the cast throw.
        return kpiSerializer.serialize(src, typeOfSrc, context)?.let { it as JsonObject }?.apply {
            val hostTestId = src.hostTestId
            if (hostTestId.isNotEmpty()) {
                addProperty("hostTestId", hostTestId)
            }
            addProperty("origin", src.origin.value)
            add("webAnalysis", gson.toJsonTree(src.getWebAnalysis(), WebAnalysis::class.java))
        }
    }
}
