/*
 * Converts a LocationReadable to and from a JSON object. serialize always writes position,
 * elapsedTime, timestamp, isValid and client. It adds each optional field only when its has-check
 * passes or its value is non-null. JsonLocation rebuilds the reading and records whether each
 * optional key was present, so its has-checks answer as the source did. A round trip therefore
 * keeps absent fields absent rather than turning them into zeros. Missing numbers read as zero,
 * and a missing isValid is recomputed from elapsedTime.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings
import com.zalrobex.weplansdk.LocationClient
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class LocationSerializer :
    ItemSerializer<LocationReadable> {

    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): LocationReadable {
        // Parameters are non-null here, but a non-object element throws ClassCastException at this
        // cast.
        return JsonLocation(json as JsonObject)
    }

    override fun serialize(
        src: LocationReadable?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        if (src == null) return null
        val json = JsonObject()

        with(src) {
            json.addProperty("latitude", latitude)
            json.addProperty("longitude", longitude)
            json.addProperty("elapsedTime", elapsedTime)
            // The date is stored as its millis under timestamp and is rebuilt into a WeplanDate on
            // read.
            json.addProperty("timestamp", date.millis)

            // Optional fields are written only when reported present, so their absence in the JSON
            // means unknown rather than 0.
            if (hasAltitude()) {
                json.addProperty("altitude", altitude)
            }

            if (hasSpeed()) {
                json.addProperty("speed", speedInMetersPerSecond)
            }

            if (hasAccuracy()) {
                json.addProperty("accuracy", accuracy)
            }

            provider?.also {
                json.addProperty("provider", it)
            }

            if (hasBearing()) {
                json.addProperty("bearing", bearing)
            }

            if (hasBearingAccuracy()) {
                json.addProperty("bearingAccuracy", bearingAccuracyDegrees)
            }

            if (hasVerticalAccuracy()) {
                json.addProperty("verticalAccuracy", verticalAccuracy)
            }

            // isValid is stored explicitly so the reader does not have to recompute it.
            json.addProperty("isValid", isValid())
            json.addProperty("client", client.value)
            // A null isMock omits the key, and the reader turns that back into null, which keeps
            // true, false and unknown apart.
            isMock()?.also { isMock ->
                json.addProperty("isMock", isMock)
            }
        }

        return json
    }

    class JsonLocation(jsonObject: JsonObject): LocationReadable {

        override val latitude: Double = jsonObject["latitude"]?.asDouble ?: 0.0

        override val longitude: Double = jsonObject["longitude"]?.asDouble ?: 0.0

        /**
         * Each presence flag comes from has(key), mirroring the write conditions in serialize.
         */
        private val hasAltitude: Boolean = jsonObject.has("altitude")
        override val altitude: Double = jsonObject["altitude"]?.asDouble ?: 0.0

        private val hasSpeed: Boolean = jsonObject.has("speed")
        override val speedInMetersPerSecond: Float = jsonObject["speed"]?.asFloat ?: 0f

        private val hasAccuracy: Boolean = jsonObject.has("accuracy")
        override val accuracy: Float = jsonObject["accuracy"]?.asFloat ?: 0f

        override val elapsedTime: Long = jsonObject["elapsedTime"]?.asLong ?: 0L

        /**
         * A missing timestamp yields WeplanDate(0).
         */
        override val date: WeplanDate = WeplanDate(jsonObject["timestamp"]?.asLong ?: 0L)

        override val provider: String? = jsonObject["provider"]?.asString

        override val bearing: Float = jsonObject["bearing"]?.asFloat ?: 0f
        private val hasBearing: Boolean = jsonObject.has("bearing")

        private val hasBearingAccuracy: Boolean = jsonObject.has("bearingAccuracy")
        override val bearingAccuracyDegrees: Float = jsonObject["bearingAccuracy"]?.asFloat ?: 0f

        private val hasVerticalAccuracy: Boolean = jsonObject.has("verticalAccuracy")
        override val verticalAccuracy: Float = jsonObject["verticalAccuracy"]?.asFloat ?: 0f

        /**
         * This fallback applies when isValid is absent. For example, with no elapsedTime key,
         * elapsedTime is 0, so valid is true whenever the default maxElapsedTime is positive.
         */
        private val valid: Boolean = jsonObject["isValid"]?.asBoolean ?: (elapsedTime < WeplanLocationSettings.Default.maxElapsedTime)

        /**
         * A missing client key maps to LocationClient.Unknown and LocationClient.get is not
         * called.
         */
        override val client: LocationClient
            = jsonObject["client"]?.asString?.let { LocationClient.get(it) } ?: LocationClient.Unknown

        private val mock: Boolean? = jsonObject["isMock"]?.asBoolean

        override fun hasAltitude(): Boolean = hasAltitude

        override fun hasSpeed(): Boolean = hasSpeed

        override fun hasAccuracy(): Boolean = hasAccuracy

        override fun hasBearing(): Boolean = hasBearing

        override fun hasBearingAccuracy(): Boolean = hasBearingAccuracy

        override fun hasVerticalAccuracy(): Boolean = hasVerticalAccuracy

        override fun isValid(): Boolean = valid

        override fun isMock(): Boolean? = mock
    }
}
