package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download

import com.zalrobex.weplansdk.HttpHeader
import com.zalrobex.weplansdk.JsonConverter
import com.zalrobex.weplansdk.JsonConverterFactory
import com.google.gson.reflect.TypeToken

interface DownloadStreamStats {
    fun index(): Int
    fun statusCode(): Int
    fun startTime(): Long
    fun endTime(): Long
    fun speed(): Double
    fun firstByteTime(): Long
    fun elapsedTime(): Long
    fun getBytes(): Long
    fun getHeaders(): List<HttpHeader>
    fun latency(): Long
    fun throughput(): Double
    fun connectTime(): Long
    fun retries(): Int
    fun timestamp(): Long

    companion object {

        /**
         * Built lazily and shared by every caller of serialize.
         */
        private val serializer: JsonConverter<DownloadStreamStats> by lazy { JsonConverterFactory.instance.create(DownloadStreamStats::class.java) }
        private val typeToken = object : TypeToken<List<DownloadStreamStats>>() {}

        /**
         * Writes the whole list with the List<DownloadStreamStats> type token, so the elements
         * keep the interface's declared type. The result is nullable because listToJson may return
         * null.
         */
        fun serialize(list: List<DownloadStreamStats>): String? {
            return serializer.listToJson(list, typeToken)
        }
    }

}
