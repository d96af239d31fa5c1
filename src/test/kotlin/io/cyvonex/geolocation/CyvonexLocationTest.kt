package io.cyvonex.geolocation

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.preference.PreferenceManager
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.media.HostMediaController
import com.garlano.ituner.media.HostMediaSession
import com.garlano.ituner.media.HostTransportControls
import com.google.android.gms.location.LocationResult
import com.tordato.countryradios.DeviceHost
import com.tordato.countryradios.HostFusedLocation
import com.tordato.cyvonex.CyvoNexWrapper
import io.cyvonex.geolocation.data.model.LocationModel
import io.cyvonex.geolocation.helper.GlobalHelper
import io.cyvonex.geolocation.helper.data.DBHelper
import io.cyvonex.geolocation.helper.data.PreferenceSharedHelper
import io.cyvonex.geolocation.receiver.ForegroundLocationService
import io.cyvonex.geolocation.receiver.LocationFusedReceiver
import io.cyvonex.geolocation.receiver.LocationHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp", shadows = [HostMediaSession::class, HostMediaController::class, HostTransportControls::class, HostFusedLocation::class])
class CyvonexLocationTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val day = 86_400_000L
    private val device = DeviceHost()

    @Before
    fun freshProcess() {
        // A fresh process, before the app is created: the wrapper's start flag is static, and this sandbox ran other apps before.
        ReflectionHelpers.getField<AtomicBoolean>(CyvoNexWrapper, "hasStarted").set(false)
        DBHelper.deleteAllLocations(app, Long.MAX_VALUE)
    }

    @After
    fun stopDevice() = device.stop()

    private fun location(time: Long, provider: String = LocationManager.GPS_PROVIDER) = Location(provider).apply {
        latitude = 40.4
        longitude = -3.7
        accuracy = 10f
        this.time = time
    }

    private fun stored() = DBHelper.getRecentLocationsOrderedById(app, 100).map { it.time }

    private fun receive(vararg locations: Location) = LocationFusedReceiver().onReceive(app,
        Intent(LocationFusedReceiver.ACTION_LOCATION_UPDATE)
            .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(locations.toList())))

    private fun tcf(vendorBit: Char) = PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString("IABTCF_TCString", "CP-test").putInt("IABTCF_gdprApplies", 1)
        .putString("IABTCF_SpecialFeaturesOptIns", "1").putString("IABTCF_PurposeConsents", "1111")
        .putString("IABTCF_VendorConsents", "0".repeat(680) + vendorBit).commit()

    private fun foregroundNotification() = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)

    /** The app from the launcher, with a fix: [consent] on the consent form, a station plays, then Allow. */
    private fun playAndAllow(consent: String) {
        device.start()
        device.allow(Manifest.permission.POST_NOTIFICATIONS)
        device.setLocation(40.4, -3.7)
        assertTrue(APISyncService.sync(app))
        device.launch()
        device.tap(consent)
        device.waitFor { "Empire Country" in device.texts() }
        device.tap("Empire Country")
        device.waitFor { "Allow" in device.texts() }
        device.tap("Allow")
        device.settle()
    }

    @Test
    fun `G1 G3 G4 from the launcher, the device's fixes are collected once consent is accepted and the location allowed, in a foreground service, until stop`() {
        playAndAllow("Accept")
        val fixes = DBHelper.getRecentLocationsOrderedById(app, 100)
        assertTrue(fixes.size >= 3)
        assertTrue(fixes.all { it.latitude == 40.4 && it.longitude == -3.7 && it.provider == "gps" })
        assertEquals(app.applicationInfo.icon, foregroundNotification().smallIcon.resId)

        CyvoNexWrapper.stop(app) {}
        device.settle()
        assertEquals(fixes.map { it.time }, stored())
        assertEquals(ForegroundLocationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun `G1 G3 from the launcher, with consent refused the device's fixes are not collected`() {
        playAndAllow("Refuse")
        assertEquals(app.applicationInfo.icon, foregroundNotification().smallIcon.resId)
        assertEquals(emptyList<Long>(), stored())
    }

    @Test
    fun `G1 started again without Play services, the native updates keep one listener, which stop removes`() {
        device.setLocation(40.4, -3.7)
        device.allow(Manifest.permission.ACCESS_FINE_LOCATION)
        val listeners = { shadowOf(app.getSystemService(LocationManager::class.java)).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size }
        repeat(2) { LocationHandler.getInstance().initHandler(app) }
        assertEquals(1, listeners())
        LocationHandler.getInstance().stopHandler(app)
        assertEquals(0, listeners())
    }

    @Test
    fun `G2 G3 a location broadcast is stored with TCF consent and dropped without it`() {
        tcf('0')
        receive(location(10_000))
        assertEquals(emptyList<Long>(), stored())
        tcf('1')
        receive(location(11_000), location(11_000), location(12_000, LocationManager.NETWORK_PROVIDER))
        assertEquals(listOf(11_000L, 12_000L), stored())
        assertEquals(listOf("gps", "network"), DBHelper.getRecentLocationsOrderedById(app, 10).map { it.provider })
    }

    @Test
    fun `G2 the daily cap and retention delete what they should`() {
        val config = PreferenceSharedHelper.getInstance(app)
        config.maxDailyLocations = 2
        receive(location(1), location(2), location(3))
        assertEquals(listOf(1L, 2L), stored())
        config.maxDailyLocations = 200

        val old = GlobalHelper.formatDate(GlobalHelper.getCurrentTimeMillis() - 8 * day)
        DBHelper.addLocation(LocationModel(1.0, 2.0, "gps", 0f, 5f, 50, old, "background", 80), app, config)
        assertEquals(listOf(1L, 2L), stored())
        DBHelper.deleteAllLocations(app, -1)
        DBHelper.deleteAllLocations(app, 2)
        config.databaseDays = 30
        assertEquals(listOf(2L), stored())
        config.databaseDays = 7
    }
}
