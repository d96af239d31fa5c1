/*
 * Converts download stream statistics to and from Gson JSON trees. serialize writes each statistic
 * as a flat property and passes the header list to a private Gson instance that routes
 * StreamHeader values through HeaderSerializer. deserialize wraps the incoming object in
 * StreamStatsImpl, which reads every property when it is constructed. Headers go out and come back
 * through the same Gson and headerType, so the name/value shape that HeaderSerializer writes is
 * the shape HeaderImpl reads.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download.DownloadStreamStats
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.StreamHeader
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class DownloadStreamStatSerializer: ItemSerializer<DownloadStreamStats> {

    companion object DownloadStreamStatSerializerCompanion {

        /**
         * Captures List<StreamHeader> together with its element type, which Gson needs so that
         * each array element is handled as a StreamHeader rather than as a generic map.
         */
        private val headerType = object : TypeToken<List<StreamHeader>>(){}.type

        /**
         * registerTypeHierarchyAdapter also covers implementations of StreamHeader, such as
         * HeaderImpl, so concrete header classes are still written through HeaderSerializer.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(StreamHeader::class.java, HeaderSerializer())
            .create()
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): DownloadStreamStats? {

        // Null input gives null; a non-object element fails the cast with ClassCastException.
        return json
            ?.let { StreamStatsImpl(it as JsonObject) }
    }

    override fun serialize(
        src: DownloadStreamStats?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {

        return src?.let {
            com.google.gson.JsonObject().apply {
                addProperty("streamId", it.streamId)
                addProperty("chunkId", it.chunkId)
                addProperty("timeToFirstByte", it.timeToFirstByte)
                addProperty("timeToLastByte", it.timeToLastByte)
                addProperty("bytes", it.bytes)
                // Headers become a JSON array of name/value objects, while every other statistic
                // is a single primitive property.
                add("headers", gson.toJsonTree(it.headers, headerType))
                addProperty("headersTime", it.headersTime)
                addProperty("slowStartTime", it.slowStartTime)
                addProperty("packagesCount", it.packagesCount)
                addProperty("timeBetweenPackagesSumMicros", it.timeBetweenPackagesSumMicros)
                addProperty("timeBetweenPackagesAverageMicros", it.timeBetweenPackagesAverageMicros)
                addProperty("timeBetweenPackagesStDevMicros", it.timeBetweenPackagesStDevMicros)
                addProperty("timeBetweenPackagesMinMicros", it.timeBetweenPackagesMinMicros)
                addProperty("timeBetweenPackagesMaxMicros", it.timeBetweenPackagesMaxMicros)
            }
        }
    }

    class StreamStatsImpl(
        json: JsonObject
    ) : DownloadStreamStats {

        /**
         * Each missing numeric key defaults to zero, so after a round trip an absent field cannot
         * be told apart from a real zero.
         */
        override val streamId: Int = json["streamId"]?.asInt ?: 0

        override val chunkId: Int = json["chunkId"]?.asInt ?: 0

        override val timeToFirstByte: Long = json["timeToFirstByte"]?.asLong ?: 0L

        override val timeToLastByte: Long = json["timeToLastByte"]?.asLong ?: 0L

        override val bytes: Long = json["bytes"]?.asLong ?: 0L

        /**
         * Parsed with the same Gson and headerType that serialize uses, so each element is rebuilt
         * by HeaderSerializer.deserialize as a HeaderImpl.
         */
        override val headers: List<StreamHeader> =
            gson.fromJson<List<StreamHeader>>(json.getAsJsonArray("headers"), headerType)

        override val headersTime: Long = json["headersTime"]?.asLong ?: 0L

        override val slowStartTime: Long = json["slowStartTime"]?.asLong ?: 0L

        override val packagesCount: Int = json["packagesCount"]?.asInt ?: 0

        override val timeBetweenPackagesSumMicros: Long = json["timeBetweenPackagesSumMicros"]?.asLong ?: 0L

        override val timeBetweenPackagesAverageMicros: Double = json["timeBetweenPackagesAverageMicros"]?.asDouble ?: 0.0

        override val timeBetweenPackagesStDevMicros: Double = json["timeBetweenPackagesStDevMicros"]?.asDouble ?: 0.0

        override val timeBetweenPackagesMinMicros: Long = json["timeBetweenPackagesMinMicros"]?.asLong ?: 0L

        override val timeBetweenPackagesMaxMicros: Long = json["timeBetweenPackagesMaxMicros"]?.asLong ?: 0L
    }

    class HeaderSerializer: ItemSerializer<StreamHeader> {
        companion object HeaderSerializerCompanion

        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): StreamHeader? {

            // Null input gives null; a non-object element fails the cast with ClassCastException.
            return json
                ?.let { HeaderImpl(it as JsonObject) }
        }

        override fun serialize(
            src: StreamHeader?,
            typeOfSrc: Type?,
            context: JsonSerializationContext?
        ): JsonElement? {

            return src?.let {
                JsonObject().apply {
                    addProperty("name", it.name)
                    addProperty("value", it.value)
                }
            }
        }

        class HeaderImpl(
            json: JsonObject
        ): StreamHeader {

            /**
             * Missing keys give non-null defaults so that the non-null properties of StreamHeader
             * are always set.
             */
            override val name: String = json["name"]?.asString ?: ""

            override val value: String = json["value"]?.asString ?: ""
        }
    }
}
