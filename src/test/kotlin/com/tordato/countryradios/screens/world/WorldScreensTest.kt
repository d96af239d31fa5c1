/*
 * Robolectric tests of the world screen, which lists stations from countries other than the app's
 * own, together with the stationNames helper that the preferences test also imports. Before each
 * test, the device is started with notification permission, station data is synced, the main
 * activity is launched and the world tab is tapped. The tests then compare exact, ordered name
 * lists taken from a screen's RecyclerView.
 */
package com.tordato.countryradios.screens.world

import android.Manifest
import android.app.Activity
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.media.HostMediaController
import com.garlano.ituner.media.HostMediaSession
import com.garlano.ituner.media.HostTransportControls
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.DeviceHost
import com.tordato.countryradios.HostFusedLocation
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The station names in a list of the screen (a home tab's, or the world's stations), none while it isn't shown. */
internal fun Activity.stationNames(listId: Int): List<String> {
    // A missing RecyclerView, or one without an adapter, gives an empty list.
    val adapter = findViewById<RecyclerView>(listId)?.adapter ?: return emptyList()
    // For a ConcatAdapter, the one HomeTabItemAdapter inside is used, and single() fails if there
    // are none or several; any other adapter is used as it is.
    val items = (adapter as? ConcatAdapter)?.adapters?.filterIsInstance<HomeTabItemAdapter>()?.single() ?: adapter
    // The cast fails for an adapter that isn't a HomeTabItemAdapter, and every item must be a
    // Radio or a ClassCastException is thrown.
    return (items as HomeTabItemAdapter).getItems().map { (it as Radio).name }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp", shadows = [HostMediaSession::class, HostMediaController::class, HostTransportControls::class, HostFusedLocation::class])
class WorldScreensTest {
    private val device = DeviceHost()

    @Before
    fun startDevice() {
        device.start()
        device.allow(Manifest.permission.POST_NOTIFICATIONS)
        assertTrue(APISyncService.sync(RuntimeEnvironment.getApplication()))
        device.launch()
        device.tap("tab_world")
    }

    @After
    fun stopDevice() = device.stop()

    @Test
    fun `world shows the top stations of the other countries, none of the app's own`() {
        // The device's locale (en-US) makes the United States the app's country.
        assertEquals(listOf("Toronto Country", "Vancouver Rock", "Prairie Country", "London Country Hour", "British News",
            "Manchester Pop", "Dublin Country", "Atlantic Rock", "Maritime Fiddle"), device.top.stationNames(R.id.rv_list))
    }

    @Test
    fun `a genre's list holds only that genre's stations outside the country`() {
        // The genre row is found by its translated label, so the tap follows the current locale's
        // strings.
        device.tap(device.top.getString(R.string.TRANS_MENU_ROW_STATIONS_GENRE))
        device.tap("Bluegrass")

        // Three Bluegrass stations from outside the app's country, in list order.
        assertEquals(listOf("Prairie Country", "Dublin Country", "Maritime Fiddle"), device.top.stationNames(R.id.rvRadiosList))
    }

    @Test
    fun `a country's list holds only that country's stations`() {
        device.tap(device.top.getString(R.string.TRANS_MENU_ROW_STATIONS_COUNTRY))
        device.tap("Ireland")

        // Ireland has these two stations, in list order.
        assertEquals(listOf("Dublin Country", "Atlantic Rock"), device.top.stationNames(R.id.rvRadiosList))
    }
}
