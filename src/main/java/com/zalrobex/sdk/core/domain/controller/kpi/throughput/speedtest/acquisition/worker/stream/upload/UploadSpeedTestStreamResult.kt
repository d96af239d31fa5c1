/*
 * Exposes the per-stream upload statistics of a speed test as a StreamResult. It converts them to
 * and from JSON through one lazily built converter that all implementations share.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload

import com.zalrobex.weplansdk.JsonConverter
import com.zalrobex.weplansdk.JsonConverterFactory
import com.zalrobex.weplansdk.StreamResult
import com.google.gson.reflect.TypeToken

interface UploadSpeedTestStreamResult: StreamResult {
    fun streams(): List<UploadStreamStats>

    fun toJsonString(): String = serializer.toJson(this)

    companion object {
        private val serializer: JsonConverter<UploadSpeedTestStreamResult> by lazy { JsonConverterFactory.instance.create(UploadSpeedTestStreamResult::class.java) }
        private val typeToken = object : TypeToken<List<UploadSpeedTestStreamResult>>() {}

        // Null input returns null at once; otherwise the shared converter parses the text.
        fun fromJson(json: String?): UploadSpeedTestStreamResult? = json?.let { serializer.fromJson(it) }

    }
}
