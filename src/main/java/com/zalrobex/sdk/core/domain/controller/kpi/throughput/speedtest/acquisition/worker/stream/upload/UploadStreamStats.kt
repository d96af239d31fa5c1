/*
 * Declares what is reported for one upload stream: index, status code, optional latency, end time,
 * byte count and headers. The companion writes a list of them as JSON.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload

import com.zalrobex.weplansdk.HttpHeader
import com.zalrobex.weplansdk.JsonConverter
import com.zalrobex.weplansdk.JsonConverterFactory
import com.google.gson.reflect.TypeToken

interface UploadStreamStats {
    fun index(): Int
    fun statusCode(): Int
    /**
     * Latency is the only nullable value here, so callers must handle it being absent.
     */
    fun latency(): Long?
    fun endTime(): Long
    fun getBytes(): Long
    fun getHeaders(): List<HttpHeader>

    companion object {

        private val serializer: JsonConverter<UploadStreamStats> by lazy { JsonConverterFactory.instance.create(UploadStreamStats::class.java) }
        private val typeToken = object : TypeToken<List<UploadStreamStats>>() {}

        fun serialize(list: List<UploadStreamStats>): String? {
            return serializer.toJson(list, typeToken)
        }
    }

}
