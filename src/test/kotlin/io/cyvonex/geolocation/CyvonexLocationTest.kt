package io.cyvonex.geolocation

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.preference.PreferenceManager
import androidx.startup.InitializationProvider
import com.google.android.gms.location.LocationResult
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.cyvonex.CyvoNexWrapper
import io.cyvonex.geolocation.data.model.LocationModel
import io.cyvonex.geolocation.helper.GlobalHelper
import io.cyvonex.geolocation.helper.data.DBHelper
import io.cyvonex.geolocation.helper.data.PreferenceSharedHelper
import io.cyvonex.geolocation.receiver.ForegroundLocationService
import io.cyvonex.geolocation.receiver.LocationFusedReceiver
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class CyvonexLocationTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val day = 86_400_000L

    @Before
    fun emptyDatabase() = DBHelper.deleteAllLocations(app, Long.MAX_VALUE)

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

    @Test
    fun `G1 G3 G4 the app's start collects once a permission is granted and consent accepted, in a foreground service, until stop`() {
        // A fresh process: the wrapper's start flag is static, and this sandbox ran other apps before.
        ReflectionHelpers.getField<AtomicBoolean>(CyvoNexWrapper, "hasStarted").set(false)
        // The host starts the manifest's providers (androidx.startup: the process lifecycle), then the app.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.tordato.countryradios.androidx-startup")
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        app.onCreate()
        ShadowLooper.idleMainLooper()
        shadowOf(locationManager).simulateLocation(location(1_000))
        ShadowLooper.idleMainLooper()
        assertEquals(emptyList<Long>(), stored())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // Inside the consent region, locations are kept only once the app's consent form is accepted.
        val consent = (app as CountryRadiosApplication).adsConsent
        consent.preloadConsentInfo(activity)
        for ((button, time) in listOf(DialogInterface.BUTTON_NEGATIVE to 1_500L, DialogInterface.BUTTON_POSITIVE to 2_000L)) {
            consent.loadAndShowConsentPopup(activity, false)
            ShadowLooper.idleMainLooper()
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
            shadowOf(locationManager).simulateLocation(location(time))
            ShadowLooper.idleMainLooper()
        }
        assertEquals(listOf(2_000L), stored())
        val started = shadowOf(app).nextStartedService
        assertEquals(ForegroundLocationService::class.java.name, started.component!!.className)

        val service = Robolectric.buildService(ForegroundLocationService::class.java).create().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(app.applicationInfo.icon, notification.smallIcon.resId)
        assertEquals(1, shadowOf(service).lastForegroundNotificationId)

        CyvoNexWrapper.stop(app) {}
        shadowOf(locationManager).simulateLocation(location(3_000))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(2_000L), stored())
        assertEquals(ForegroundLocationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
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
