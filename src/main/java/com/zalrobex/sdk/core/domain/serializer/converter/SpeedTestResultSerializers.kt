/*
 * Gson adapters for the speed test's server point and per-stream results. Each serializer writes a
 * JSON object and reads it back into an anonymous implementation of the same interface. Nested
 * lists go through the Gson context with a list TypeToken. Stream results hand each element to the
 * stream-stats adapter, and upload stats hand their headers to the StreamHeader adapter, so those
 * adapters must be registered on the same Gson, as GsonFactory does. Scalar fields are read from
 * the JSON object when their getter is called, while nested lists are converted once inside
 * deserialize.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.TestPoint
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download.DownloadSpeedTestStreamResult
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download.DownloadStreamStats
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload.UploadSpeedTestStreamResult
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload.UploadStreamStats
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.StreamHeader
import java.lang.reflect.Type

// The speed test's server and stream results, as the SDK's converters write them.

class TestPointSerializer : ItemSerializer<TestPoint> {
    /**
     * Writes each getter's value under a key of the same name; a null point gives a null element.
     */
    override fun serialize(src: TestPoint?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement? =
        src?.let {
            JsonObject().apply {
                addProperty("region", it.region())
                addProperty("url", it.url())
                addProperty("provider", it.provider())
                addProperty("downloadPath", it.downloadPath())
            }
        }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): TestPoint? =
        (json as? JsonObject)?.let {
            // Each getter reads its key from the JSON object at call time, so a missing key fails
            // when that getter is called rather than during deserialize.
            object : TestPoint {
                override fun region() = it["region"].asString
                override fun url() = it["url"].asString
                override fun provider() = it["provider"].asString
                override fun downloadPath() = it["downloadPath"].asString
            }
        }
}

class UploadStreamStatsSerializer : ItemSerializer<UploadStreamStats> {
    /**
     * The generic list type, built once, lets the context convert each header with the
     * StreamHeader adapter instead of handling the list as a raw type.
     */
    private val headersType = object : TypeToken<List<StreamHeader>>() {}.type

    override fun serialize(src: UploadStreamStats?, typeOfSrc: Type?, context: JsonSerializationContext): JsonElement? =
        src?.let {
            JsonObject().apply {
                addProperty("index", it.index())
                addProperty("statusCode", it.statusCode())
                // latency is written only when not null, and deserialize turns the missing key
                // back into null, so the round trip keeps its absence.
                it.latency()?.let { latency -> addProperty("latency", latency) }
                addProperty("endTime", it.endTime())
                addProperty("bytes", it.getBytes())
                add("headers", context.serialize(it.getHeaders(), headersType))
            }
        }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext): UploadStreamStats? =
        (json as? JsonObject)?.let {
            // Headers are decoded eagerly here, so a malformed list fails inside deserialize,
            // while the scalar fields below fail only when they are read.
            val headers: List<StreamHeader> = context.deserialize(it["headers"], headersType)
            object : UploadStreamStats {
                override fun index() = it["index"].asInt
                override fun statusCode() = it["statusCode"].asInt
                override fun latency() = it["latency"]?.asLong
                override fun endTime() = it["endTime"].asLong
                override fun getBytes() = it["bytes"].asLong
                override fun getHeaders() = headers
            }
        }
}

class DownloadStreamResultSerializer : ItemSerializer<DownloadSpeedTestStreamResult> {
    private val streamsType = object : TypeToken<List<DownloadStreamStats>>() {}.type

    override fun serialize(src: DownloadSpeedTestStreamResult?, typeOfSrc: Type?, context: JsonSerializationContext): JsonElement? =
        src?.let { JsonObject().apply { add("streams", context.serialize(it.streams(), streamsType)) } }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext): DownloadSpeedTestStreamResult? =
        (json as? JsonObject)?.let {
            // Each element goes through the DownloadStreamStats adapter; the decoded list is
            // captured once and every streams() call returns that same list.
            val streams: List<DownloadStreamStats> = context.deserialize(it["streams"], streamsType)
            object : DownloadSpeedTestStreamResult {
                override fun streams() = streams
            }
        }
}

class UploadStreamResultSerializer : ItemSerializer<UploadSpeedTestStreamResult> {
    private val streamsType = object : TypeToken<List<UploadStreamStats>>() {}.type

    override fun serialize(src: UploadSpeedTestStreamResult?, typeOfSrc: Type?, context: JsonSerializationContext): JsonElement? =
        src?.let { JsonObject().apply { add("streams", context.serialize(it.streams(), streamsType)) } }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext): UploadSpeedTestStreamResult? =
        (json as? JsonObject)?.let {
            // Same pattern as the download result, with each element routed to
            // UploadStreamStatsSerializer.
            val streams: List<UploadStreamStats> = context.deserialize(it["streams"], streamsType)
            object : UploadSpeedTestStreamResult {
                override fun streams() = streams
            }
        }
}
