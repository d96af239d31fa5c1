/*
 * Builds the request body for one AnalyticsBatch. The body holds the app instance id, an optional
 * user id, optional user properties, the list of events and the non_personalized_ads flag. The
 * events are serialized through a private gson that sends each one to
 * RemoteAnalyticsEventSerializer.
 */
package com.zalrobex.sdk.core.repository.analytics.datasource.remote

import com.zalrobex.weplansdk.AnalyticsBatch
import com.zalrobex.weplansdk.AnalyticsEvent
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class AnalyticsRequestSerializer : JsonSerializer<AnalyticsBatch> {

    companion object {
        /**
         * Registering the adapter for the whole hierarchy lets any AnalyticsEvent implementation
         * in the batch reach RemoteAnalyticsEventSerializer.
         */
        private val gson = GsonBuilder()
            .registerTypeHierarchyAdapter(
                AnalyticsEvent::class.java,
                RemoteAnalyticsEventSerializer()
            )
            .create()

        private val listType = object : TypeToken<List<AnalyticsEvent>>() {}.type
    }

    override fun serialize(
        src: AnalyticsBatch?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // A null batch gives an empty object rather than null, which matches the non-null return
        // type.
        return JsonObject().apply {
            src?.let {
                addProperty("app_instance_id", it.appInstanceId())

                // "user_id" is written only when the batch has a user id.
                it.userId()?.let { userId ->
                    addProperty("user_id", userId)
                }

                // When the list is empty, "user_properties" is left out. Otherwise each property
                // becomes name -> {"value": v}; for example, a property "tier" with value "gold"
                // gives {"tier":{"value":"gold"}}. If two properties share a name, the later one
                // replaces the earlier.
                it.userProperties().takeIf { list -> list.isNotEmpty() }?.run {

                    JsonObject().apply {
                        forEach { prop ->
                            add(
                                prop.name,
                                JsonObject().apply {
                                    addProperty("value", prop.value)
                                }
                            )
                        }
                    }

                }?.also { userProperties ->
                    add("user_properties", userProperties)
                }

                // "events" is always written and is an empty array when the batch has no events.
                add("events", gson.toJsonTree(it.events(), listType))

                addProperty("non_personalized_ads", it.nonPersonalizedAds())
            }
        }
    }
}
