/*
 * Holds one shared adapter for each SDK type and builds Gson instances that register them as
 * type-hierarchy adapters, so an interface's adapter also handles its implementations, anonymous
 * objects included. createGson registers only the requested types that have an adapter.
 * createConverter registers all of them and wraps the result in a GsonConverter for one type.
 * Every Gson built here shares the same adapter instances. Nested adapters reach each other
 * through the Gson context, so a Gson built without a nested type's adapter converts those nested
 * values without it.
 */
package com.zalrobex.weplansdk

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zalrobex.sdk.core.domain.api.serializer.converter.WebInfoSyncableSerializer
import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.TestPoint
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download.DownloadSpeedTestStreamResult
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download.DownloadStreamStats
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload.UploadSpeedTestStreamResult
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload.UploadStreamStats
import com.zalrobex.sdk.core.domain.serializer.converter.CellSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.DownloadStreamResultSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.DownloadStreamStatSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.ExtendedWebAnalysisSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.GsmCellIdentitySerializer
import com.zalrobex.sdk.core.domain.serializer.converter.GsmCellSignalStrengthSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.LocationCellSettingsSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.LocationGroupSettingsSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.LocationProfileConfigSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.LocationSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.SpeedTestConfigSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.TestPointSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.UploadStreamResultSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.UploadStreamStatsSerializer
import com.zalrobex.sdk.core.repository.analytics.datasource.remote.AnalyticsRequestSerializer
import com.zalrobex.sdk.core.repository.analytics.datasource.remote.RemoteAnalyticsEventSerializer

/** Builds the SDK's Gson, with its adapter registered for each type it knows. */
object GsonFactory {
    /**
     * Built on first use and kept for the process. The values are typed Any, so the compiler does
     * not check them, and Gson rejects at registration any value that is not a JsonSerializer,
     * JsonDeserializer or TypeAdapter.
     */
    private val adapters: Map<Class<*>, Any> by lazy {
        // mapOf keeps one value per key, so each class has exactly one adapter here.
        // StreamHeader's adapter also covers HttpHeader, which is the same type.
        mapOf(
            Cell::class.java to CellSerializer(),
            GsmCellIdentity::class.java to GsmCellIdentitySerializer(),
            GsmCellSignalStrength::class.java to GsmCellSignalStrengthSerializer(),
            LocationReadable::class.java to LocationSerializer(),
            CellSettings::class.java to LocationCellSettingsSerializer(),
            GroupSettings::class.java to LocationGroupSettingsSerializer(),
            LocationProfile.ProfileConfig::class.java to LocationProfileConfigSerializer(),
            SpeedTestConfiguration::class.java to SpeedTestConfigSerializer(),
            TestPoint::class.java to TestPointSerializer(),
            StreamHeader::class.java to DownloadStreamStatSerializer.HeaderSerializer(),
            DownloadStreamStats::class.java to DownloadStreamStatSerializer(),
            UploadStreamStats::class.java to UploadStreamStatsSerializer(),
            DownloadSpeedTestStreamResult::class.java to DownloadStreamResultSerializer(),
            UploadSpeedTestStreamResult::class.java to UploadStreamResultSerializer(),
            WebInfo::class.java to WebInfoSyncableSerializer(),
            WebAnalysis::class.java to ExtendedWebAnalysisSerializer(),
            AnalyticsEvent::class.java to RemoteAnalyticsEventSerializer(),
            AnalyticsBatch::class.java to AnalyticsRequestSerializer()
        )
    }

    /** A Gson with the SDK's adapters for [types] (each type's subtypes too). */
    fun createGson(types: List<Class<*>>): Gson = GsonBuilder().apply {
        // Types with no entry are skipped without error: for listOf(TestPoint::class.java,
        // String::class.java), only TestPointSerializer is registered. Hierarchy registration
        // makes the adapter match every subtype of the key as well.
        types.forEach { type -> adapters[type]?.let { registerTypeHierarchyAdapter(type, it) } }
    }.create()

    /** A converter of [type] with every adapter of the SDK registered. */
    fun <T> createConverter(type: Class<T>): JsonConverter<T> = GsonConverter(createGson(adapters.keys.toList()), type)
}
