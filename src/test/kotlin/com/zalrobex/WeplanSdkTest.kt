/*
 * Robolectric tests of an SDK's data layer, mostly JSON round trips: cells and their neighbour
 * projections, speed-test configuration and results, locations and location settings, web tests,
 * analytics events and batches, a settings broadcast receiver, and temporal ids. A shared Gson
 * built by GsonFactory handles the listed types, while N4 and N5 build their own instances. A test
 * that sets Build.VERSION.SDK_INT through reflection relies on the @After hook to restore the real
 * value, so later tests see the original level. Each test compares what is read back with what was
 * put in, and checks the defaults or markers used where a key is missing.
 */
package com.zalrobex

import android.content.Intent
import android.os.Build
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.TestPoint
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download.DownloadStreamStats
import com.zalrobex.sdk.core.domain.serializer.converter.DownloadStreamStatSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.GsmCellIdentitySerializer
import com.zalrobex.sdk.core.domain.serializer.converter.GsmCellSignalStrengthSerializer
import com.zalrobex.sdk.core.domain.serializer.converter.LocationSerializer
import com.zalrobex.sdk.core.repository.analytics.datasource.local.SdkAnalyticsEventSerializer
import com.zalrobex.sdk.core.repository.config.remote.FirebaseHostRemoteConfig
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AnalyticsBatch
import com.zalrobex.weplansdk.AnalyticsEvent
import com.zalrobex.weplansdk.CellSettings
import com.zalrobex.weplansdk.ConnectionStatus
import com.zalrobex.weplansdk.ConnectivityStatus
import com.zalrobex.weplansdk.EventParam
import com.zalrobex.weplansdk.GroupSettings
import com.zalrobex.weplansdk.GsmCellSignal
import com.zalrobex.weplansdk.GsmCellSignalStrength
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.JsonConverterFactory
import com.zalrobex.weplansdk.KpiRepositoryProvider
import com.zalrobex.weplansdk.KpiSource
import com.zalrobex.weplansdk.LocationClient
import com.zalrobex.weplansdk.LocationProfile
import com.zalrobex.weplansdk.LteCellIdentity
import com.zalrobex.weplansdk.LteCellSignal
import com.zalrobex.weplansdk.NrCellIdentity
import com.zalrobex.weplansdk.NrCellSignal
import com.zalrobex.weplansdk.RemoteConfig
import com.zalrobex.weplansdk.RemoteConfigRepository
import com.zalrobex.weplansdk.SerializationMethod
import com.zalrobex.weplansdk.SpeedTestConfiguration
import com.zalrobex.weplansdk.TemporalId
import com.zalrobex.weplansdk.TemporalIdDataSource
import com.zalrobex.weplansdk.TemporalIdRepositoryImpl
import com.zalrobex.weplansdk.TemporalIdSettings
import com.zalrobex.weplansdk.WebAnalysis
import com.zalrobex.weplansdk.WebInfo
import com.zalrobex.weplansdk.WebOrigin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class WeplanSdkTest {
    /**
     * These are the types this class reads and writes through gson; N4 builds a separate instance
     * for WebInfo.
     */
    private val gson = GsonFactory.createGson(listOf(GsmCellSignalStrength::class.java, LocationReadable::class.java,
        CellSettings::class.java, GroupSettings::class.java, LocationProfile.ProfileConfig::class.java, AnalyticsBatch::class.java))
    /**
     * Captured when the test instance is created, before any test overwrites SDK_INT; JUnit
     * creates a new instance for each test, so restoreSdk always has the value from before that
     * test.
     */
    private val sdkInt = Build.VERSION.SDK_INT

    @After
    fun restoreSdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdkInt)

    /**
     * Numbers are added as numeric properties and anything else as its toString, so
     * "operatorNameShort" to "Op" becomes a string property.
     */
    private fun gsmIdentity(vararg fields: Pair<String, Any>) = GsmCellIdentitySerializer.CellIdentityImpl(
        JsonObject().apply { fields.forEach { (k, v) -> if (v is Number) addProperty(k, v) else addProperty(k, v.toString()) } })

    @Test
    fun `N1 cells are made, projected to neighbours and kept by a JSON round trip`() {
        val identity = gsmIdentity("source" to 1, "mcc" to 214, "mnc" to 7, "cid" to 4321, "lac" to 12, "arfcn" to 60, "bsic" to 3,
            "operatorNameShort" to "Op")
        val cell = Cell.create(identity, GsmCellSignal(-81), ConnectionStatus(1, WeplanDate(5_000)))
        assertTrue(cell is Cell.GsmCell)
        // cellId is the GSM cid widened to Long, 4321L.
        assertEquals(4321L, cell.cellId)
        assertEquals(WeplanDate(5_000), cell.date)
        // The neighbour projection carries the same cid and lac, and the -81 signal the cell was
        // created with.
        val neighbour = cell.neighbourCell!!
        assertEquals(4321 to 12, (neighbour.identity as Cell.GsmCell.GsmIdentity).let { it.cid to it.lac })
        assertEquals(-81, (neighbour.signal as Cell.GsmCell.GsmSignal).dbm)
        // Updating the strength changes only signalStrength: after the round trip, signal still
        // reads -81 while signalStrength reads -70.
        cell.updateSignalStrength(GsmCellSignal(-70))

        val back = Cell.fromJson(cell.toJson()) as Cell.GsmCell
        assertEquals(listOf(214, 7, 4321, 12, 60, 3), back.identity.let { listOf(it.mcc, it.mnc, it.cid, it.lac, it.arfcn, it.bsic) })
        assertEquals("Op", back.identity.operatorNameShort)
        // operatorNameLong was never given, so it reads back as null.
        assertNull(back.identity.operatorNameLong)
        assertEquals(GsmCellSignal(-81), back.signal)
        assertEquals(GsmCellSignal(-70), back.signalStrength)
        assertEquals(ConnectionStatus(1, WeplanDate(5_000)), back.connection)

        // A mixed list of an LTE cell with a signal and an NR cell without one; the null signal
        // survives the list round trip.
        val list: List<Cell<*, *>> = listOf(Cell.create(LteCellIdentity(100, 7, 99), LteCellSignal(-95, -10, 5)),
            Cell.create(NrCellIdentity(3, 620000, 77L), null))
        val read = Cell.listFromJson(Cell.toJson(list))
        assertEquals(LteCellIdentity(100, 7, 99), read[0].identity)
        assertEquals(LteCellSignal(-95, -10, 5), read[0].signal)
        assertEquals(NrCellIdentity(3, 620000, 77L) to null, read[1].identity to read[1].signal)
        // A null JSON string gives an empty list instead of failing.
        assertEquals(emptyList<Cell<*, *>>(), Cell.listFromJson(null))
        // An LTE identity paired with an NR signal forms no real cell, so create returns the
        // shared UnknownCell object.
        assertSame(Cell.UnknownCell, Cell.create(LteCellIdentity(1, 1, 1), NrCellSignal(1, 1, 1)))
    }

    @Test
    fun `N1 rules missing keys read back as markers and old systems omit fields`() {
        // Only source and dbm are present; the missing fields read 99 for signal strength and bit
        // error rate, and Int.MAX_VALUE for timing advance and RSSI.
        val strength = gson.fromJson("{\"source\":2,\"dbm\":-90}", GsmCellSignalStrength::class.java)
        assertEquals(listOf(99, 99, Int.MAX_VALUE, Int.MAX_VALUE, -90),
            strength.let { listOf(it.getSignalStrength(), it.getBitErrorRate(), it.getTimingAdvance(), it.getRssi(), it.getDbm()) })
        // When written again, the two 99 markers appear as signalStrength and bitErrorRate, while
        // the Int.MAX_VALUE fields are left out.
        assertEquals("{\"source\":2,\"dbm\":-90,\"signalStrength\":99,\"bitErrorRate\":99}", gson.toJson(strength, GsmCellSignalStrength::class.java))
        val noCid = gsmIdentity("mcc" to 1, "mnc" to 2)
        // A GSM identity without cid or arfcn reports Int.MAX_VALUE for both.
        assertEquals(listOf(Int.MAX_VALUE, Int.MAX_VALUE), listOf(noCid.cid, noCid.arfcn))

        // SDK_INT stays at M for the rest of this test, and restoreSdk puts the real level back
        // afterwards.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.M)
        val identity = gsmIdentity("cid" to 1, "lac" to 2, "arfcn" to 3, "bsic" to 4)
        val json = JsonParser.parseString(Cell.create(identity, null).toJson()).asJsonObject.getAsJsonObject("identity")
        // At this level, arfcn and bsic are dropped from the written identity, while source, mcc
        // and mnc are written even though the input lacked them.
        assertEquals(setOf("source", "mcc", "mnc", "cid", "lac"), json.keySet())
        // No neighbour cell is made at this level.
        assertNull(Cell.create(identity, null).neighbourCell)
    }

    @Test
    fun `N2 speed-test configuration, test point and stream results round trip`() {
        // The same converter writes and reads, so Default goes through a full write and read
        // before the fields are compared one by one.
        val converter = JsonConverterFactory.instance.create(SpeedTestConfiguration::class.java)
        val config = converter.fromJson(converter.toJson(SpeedTestConfiguration.Default))!!
        val default = SpeedTestConfiguration.Default
        assertEquals(default.downloadProfiles.map { it.profileName to it.chunkSize }, config.downloadProfiles.map { it.profileName to it.chunkSize })
        assertEquals(default.uploadProfiles[0].connectionSettings.connectTimeout(), config.uploadProfiles[0].connectionSettings.connectTimeout())
        assertEquals(default.ping.url() to default.ping.count(), config.ping.url() to config.ping.count())
        assertEquals(default.profileInfo.wifiProfile(), config.profileInfo.wifiProfile())
        // All three test kinds stay enabled after the round trip.
        assertEquals(listOf(true, true, true), listOf(config.doDownload, config.doUpload, config.doPing))
        // One stored before the header lists existed.
        val older = JsonParser.parseString(converter.toJson(default)).asJsonObject.apply { remove("downloadHeaderList"); remove("uploadHeaderList") }
        // Header lists missing from the stored JSON read back as empty lists, not null.
        assertEquals(emptyList<String>() to emptyList<String>(), converter.fromJson(older.toString())!!.let { it.downloadHeaderList to it.uploadHeaderList })

        val point = TestPoint.fromJson(TestPoint.Default.toJsonString())!!
        // The default test point survives a write to string and a parse; region, url, provider and
        // download path are compared in that order.
        assertEquals(listOf("eu-central-1", "https://cdn-speedtest.speedtest-host.example/", "aws", "test/download/100MB.bin"),
            listOf(point.region(), point.url(), point.provider(), point.downloadPath()))

        // A stream stat read from JSON with stream 2, chunk 5, 1024 bytes, a 1.5 average gap and
        // one header, and with no timeToFirstByte.
        val stats = DownloadStreamStatSerializer.StreamStatsImpl(JsonParser.parseString(
            "{\"streamId\":2,\"chunkId\":5,\"bytes\":1024,\"timeBetweenPackagesAverageMicros\":1.5," +
                "\"headers\":[{\"name\":\"Server\",\"value\":\"cdn\"}]}").asJsonObject)
        val json = DownloadStreamStats.serialize(listOf(stats))!!
        // The anonymous TypeToken subclass carries the generic List<DownloadStreamStats> type,
        // which a class literal can't express because of erasure.
        val back = JsonConverterFactory.instance.create(DownloadStreamStats::class.java).fromJson(json,
            object : com.google.gson.reflect.TypeToken<List<DownloadStreamStats>>() {})[0]
        assertEquals(listOf(2, 5), listOf(back.streamId, back.chunkId))
        assertEquals(1024L, back.bytes)
        // A delta of 0.0 requires the exact value.
        assertEquals(1.5, back.timeBetweenPackagesAverageMicros, 0.0)
        assertEquals("Server" to "cdn", back.headers[0].let { it.name to it.value })
        // The missing timeToFirstByte reads back as 0.
        assertEquals(0L, back.timeToFirstByte)
    }

    @Test
    fun `N3 locations and location settings round trip, with defaults for what is missing`() {
        val location = LocationSerializer.JsonLocation(JsonParser.parseString(
            "{\"latitude\":40.4,\"longitude\":-3.7,\"elapsedTime\":1000,\"timestamp\":77,\"accuracy\":12.5,\"client\":\"Fused\",\"isMock\":false}").asJsonObject)
        // The location is written and read through the LocationReadable adapter, not through
        // JsonLocation.
        val back = gson.fromJson(gson.toJson(location, LocationReadable::class.java), LocationReadable::class.java)
        assertEquals(listOf(40.4, -3.7), listOf(back.latitude, back.longitude))
        // The timestamp 77, not the elapsedTime 1000, becomes the date.
        assertEquals(12.5f to WeplanDate(77), back.accuracy to back.date)
        // Accuracy was given, so hasAccuracy is true, while altitude and speed were absent.
        assertEquals(listOf(true, false, false), listOf(back.hasAccuracy(), back.hasAltitude(), back.hasSpeed()))
        assertEquals(LocationClient.Fused, back.client)
        assertEquals(false, back.isMock())
        assertTrue(back.isValid())
        val bare = LocationSerializer.JsonLocation(JsonParser.parseString("{\"elapsedTime\":90000,\"client\":\"Other\"}").asJsonObject)
        // The bare location is not valid, isMock is null when its key is missing, and the unknown
        // client "Other" maps to LocationClient.Unknown.
        assertEquals(listOf(false, null), listOf(bare.isValid(), bare.isMock()))
        assertEquals(LocationClient.Unknown, bare.client)

        // The key locationMinAccuracy fills minAccuracy, and the missing fields fall back to
        // CellSettings.Default.
        val cell = gson.fromJson("{\"locationMinAccuracy\":30}", CellSettings::class.java)
        assertEquals(listOf(30, CellSettings.Default.maxElapsedTime, CellSettings.Default.geohashLevel),
            listOf(cell.minAccuracy, cell.maxElapsedTime, cell.geohashLevel))
        val group = gson.fromJson(gson.toJson(GroupSettings.Default, GroupSettings::class.java), GroupSettings::class.java)
        assertEquals(GroupSettings.Default.minWifiRssi to GroupSettings.Default.maxTimeGroupByWifiScan, group.minWifiRssi to group.maxTimeGroupByWifiScan)

        val profileType = LocationProfile.ProfileConfig::class.java
        val profile = gson.fromJson(gson.toJson(LocationProfile.ProfileConfig.Default, profileType), profileType)
        assertEquals(ConnectivityStatus.High, profile.inVehicle)
        // An unknown enum name for walking, and coverageOff removed: the first reads as
        // ConnectivityStatus.Unknown, and the second falls back to the default's value.
        val odd = JsonParser.parseString(gson.toJson(LocationProfile.ProfileConfig.Default, profileType)).asJsonObject.apply {
            addProperty("walking", "Sprinting")
            remove("coverageOff")
        }
        val read = gson.fromJson(odd, profileType)
        assertEquals(ConnectivityStatus.Unknown to LocationProfile.ProfileConfig.Default.coverageOff, read.walking to read.coverageOff)
    }

    @Test
    fun `N4 a web test is written with its KPI fields, origin and analysis`() {
        // Builds a WebInfo that differs only in hostTestId; every other field is fixed.
        fun web(hostTestId: String) = object : WebInfo {
            override val date = WeplanDate(1_000)
            override fun getSerializationMethod() = SerializationMethod.Syncable
            override val hostTestId = hostTestId
            override val origin = WebOrigin.Manual
            override fun getWebAnalysis() = WebAnalysis("https://example.org", 850, 20_000)
        }
        val gson = GsonFactory.createGson(listOf(WebInfo::class.java))
        val json = gson.toJsonTree(web("t-1"), WebInfo::class.java).asJsonObject
        // The date is written under the key "timestamp", as 1,000.
        assertEquals(1_000L, json["timestamp"].asLong)
        // Enum values are written as lowercase names.
        assertEquals(listOf("syncable", "t-1", "manual"), listOf(json["serializationMethod"].asString, json["hostTestId"].asString, json["origin"].asString))
        assertEquals(850L, json.getAsJsonObject("webAnalysis")["loadMillis"].asLong)
        // An empty hostTestId is left out of the JSON instead of being written as an empty string.
        assertFalse(gson.toJsonTree(web(""), WebInfo::class.java).asJsonObject.has("hostTestId"))
    }

    @Test
    fun `N5 analytics events keep their params locally and take the request format remotely`() {
        val event = object : AnalyticsEvent {
            override val name = "speed_test"
            override val date = WeplanDate(2_000)
            override fun params(): List<EventParam<Any>> = listOf(EventParam.StringParam("network", "wifi"), EventParam.LongParam("ms", 30L))
        }
        // A plain Gson with only the SDK's event serializer registered for the AnalyticsEvent
        // hierarchy, used here as the local storage format.
        val local = com.google.gson.GsonBuilder().registerTypeHierarchyAdapter(AnalyticsEvent::class.java, SdkAnalyticsEventSerializer()).create()
        val back = local.fromJson(local.toJson(event, AnalyticsEvent::class.java), AnalyticsEvent::class.java)
        assertEquals("speed_test" to WeplanDate(2_000), back.name to back.date)
        // The params come back as key/value pairs in their original order, with the long value
        // still 30L.
        assertEquals(listOf("network" to "wifi", "ms" to 30L), back.params().map { it.key() to it.value() })

        val batch = object : AnalyticsBatch {
            override fun appInstanceId() = "app-1"
            override fun userId(): String? = null
            override fun userProperties() = listOf(AnalyticsBatch.UserProperty("plan", "free"))
            override fun events() = listOf(event)
            override fun nonPersonalizedAds() = true
        }
        // The remote format uses snake_case keys, writes user properties as an object keyed by
        // name with a value wrapper, flattens params into an object, and turns date 2,000 into
        // timestamp_micros 2,000,000, a factor of 1,000; the null userId is left out.
        assertEquals("{\"app_instance_id\":\"app-1\",\"user_properties\":{\"plan\":{\"value\":\"free\"}},\"events\":[{\"name\":\"speed_test\"," +
            "\"params\":{\"network\":\"wifi\",\"ms\":30},\"timestamp_micros\":2000000}],\"non_personalized_ads\":true}",
            gson.toJson(batch, AnalyticsBatch::class.java))
    }

    @Test
    fun `N6 the receiver answers a settings request once, with the settings JSON`() {
        val app = RuntimeEnvironment.getApplication()
        // The request is addressed to this app's own package and carries request code 3.
        app.sendBroadcast(Intent("com.tordato.countryradios.zalrobex.weplansdk.kpi.settings.receive")
            .setPackage(app.packageName).putExtra("KPI_SETTINGS_REQUEST", 3))
        // Replies are the broadcasts recorded by the application's shadow that carry the settings
        // value extra.
        val replies = { shadowOf(app).broadcastIntents.filter { it.hasExtra("KPI_SETTINGS_VALUE") } }
        // Runs up to 250 rounds, turning the main looper and sleeping 20 ms while no reply exists,
        // so the wait is about 250 × 20 ms = 5 seconds at most.
        repeat(250) {
            ShadowLooper.idleMainLooper()
            if (replies().isEmpty()) Thread.sleep(20)
        }
        // A further pause and looper turn give a second reply time to appear, so a count of
        // exactly one shows that the request is answered only once.
        Thread.sleep(100)
        ShadowLooper.idleMainLooper()
        assertEquals(1, replies().size)
        val config = JsonConverterFactory.instance.create(SpeedTestConfiguration::class.java).fromJson(replies()[0].getStringExtra("KPI_SETTINGS_VALUE")!!)!!
        assertEquals(SpeedTestConfiguration.Default.ping.url(), config.ping.url())
        // The reply echoes the request code, 3.
        assertEquals(3, replies()[0].getIntExtra("KPI_SETTINGS_REQUEST", 0))
        // An unknown code such as 42 maps to HostKpi.Unknown.
        assertEquals(FirebaseHostRemoteConfig.HostKpi.Unknown, FirebaseHostRemoteConfig.HostKpi.fromCode(42))
    }

    @Test
    fun `N7 temporal ids are reused within their window, renewed after it, and old ones cleared`() {
        // An in-memory data source backed by a list; deleteData removes entries by equality.
        val stored = mutableListOf<TemporalId>()
        val source = object : TemporalIdDataSource<TemporalId> {
            override fun save(temporalId: TemporalId) { stored += temporalId }
            override fun getAllByRlp(rlpId: String) = stored.filter { it.rlpId == rlpId }
            override fun getAll() = stored.toList()
            override fun deleteData(list: List<TemporalId>) { stored -= list.toSet() }
        }
        // firstDate is the earliest date the KPI source reports, null at first; changing it
        // changes what hasOldTemporalIds returns.
        var firstDate: WeplanDate? = null
        val kpis = object : KpiRepositoryProvider {
            override fun getRepository(kpiType: String) = object : KpiSource<Any, Any> {
                override fun getFirstDate() = firstDate
            }
        }
        val config = object : RemoteConfigRepository {
            override fun getRemoteConfig() = object : RemoteConfig {
                override fun getTemporalIdSettings() = object : TemporalIdSettings {
                    // Ids stay valid for 7 days.
                    override fun getValidityDays() = 7
                }
            }
        }
        val repository = TemporalIdRepositoryImpl(source, kpis, config)
        val day = 86_400_000L
        val first = repository.getOrCreateTemporalId("rlp", WeplanDate(10 * day))
        // Generated ids are 26 characters long.
        assertEquals(26, first.id.length)
        // Day 16 is 6 days after the start on day 10, inside the 7-day window, so the same object
        // comes back.
        assertSame(first, repository.getOrCreateTemporalId("rlp", WeplanDate(16 * day)))
        // Day 17 is 7 days after the start, no longer inside the window, so a new id starting on
        // day 17 is made and saved next to the first.
        val second = repository.getOrCreateTemporalId("rlp", WeplanDate(17 * day))
        assertTrue(second !== first && second.startDate == WeplanDate(17 * day))
        assertEquals(2, stored.size)

        // With no KPI first date, no stored id counts as old.
        assertFalse(repository.hasOldTemporalIds())
        firstDate = WeplanDate(30 * day)
        // Once the KPI data start on day 30, at least one of the stored ids, which started on days
        // 10 and 17, counts as old.
        assertTrue(repository.hasOldTemporalIds())
        repository.clear()
        // clear leaves the data source empty.
        assertEquals(emptyList<TemporalId>(), stored)
    }
}
