/*
 * Declares the read-only figures kept for one download stream chunk: timings, byte count, headers
 * and statistics on the gaps between packages. The companion writes a whole list of them as a
 * single JSON string.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download

import com.zalrobex.weplansdk.HttpHeader
import com.zalrobex.weplansdk.JsonConverter
import com.zalrobex.weplansdk.JsonConverterFactory
import com.google.gson.reflect.TypeToken

interface DownloadStreamStats {
    val streamId: Int
    val chunkId: Int
    val timeToFirstByte: Long
    val timeToLastByte: Long
    val bytes: Long
    val headers: List<HttpHeader>
    val headersTime: Long
    val slowStartTime: Long
    val packagesCount: Int
    /**
     * Average and standard deviation are Double, while the sum, min and max of the gaps stay Long.
     */
    val timeBetweenPackagesSumMicros: Long
    val timeBetweenPackagesAverageMicros: Double
    val timeBetweenPackagesStDevMicros: Double
    val timeBetweenPackagesMinMicros: Long
    val timeBetweenPackagesMaxMicros: Long

    companion object {

        /**
         * The converter is created on the first serialize call, not when the companion loads.
         */
        private val serializer: JsonConverter<DownloadStreamStats> by lazy { JsonConverterFactory.instance.create(DownloadStreamStats::class.java) }
        private val typeToken = object : TypeToken<List<DownloadStreamStats>>() {}

        /**
         * Writes the whole list with the List<DownloadStreamStats> type token, so the elements
         * keep the interface's declared type.
         */
        fun serialize(list: List<DownloadStreamStats>): String? {
            return serializer.toJson(list, typeToken)
        }
    }

}
