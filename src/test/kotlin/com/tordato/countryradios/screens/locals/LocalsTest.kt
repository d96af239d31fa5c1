/*
 * Checks the locals tab under Robolectric: the region list and a region's stations, and the
 * location flow for a country without regions. Each test starts the DeviceHost, grants
 * notifications and syncs the catalog before launch. The current destination is read from the
 * navigation controller, and list contents through one helper that handles both the region list
 * and the station lists.
 */
package com.tordato.countryradios.screens.locals

import android.Manifest
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.media.HostMediaController
import com.garlano.ituner.media.HostMediaSession
import com.garlano.ituner.media.HostTransportControls
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tordato.countryradios.DeviceHost
import com.tordato.countryradios.HostFusedLocation
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import com.garlano.mytuner.dataprovider.db.objects.Radio
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp", shadows = [HostMediaSession::class, HostMediaController::class, HostTransportControls::class, HostFusedLocation::class])
class LocalsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The host carries the launched activities, and every test starts and stops it around its run.
     */
    private val device = DeviceHost()
    private val main get() = device.top as MainActivity
    /**
     * A getter, so each read gives the destination of the activity now on top, or null before any
     * destination.
     */
    private val destination get() = main.findNavController(R.id.nav_host_fragment).currentDestination?.id

    @Before
    fun startDevice() {
        device.start()
        device.allow(Manifest.permission.POST_NOTIFICATIONS)
        assertTrue(APISyncService.sync(app))
    }

    @After
    fun stopDevice() = device.stop()

    private fun names(listId: Int, textId: Int): List<String> {
        val list = main.findViewById<RecyclerView>(listId) ?: return emptyList()
        (list.adapter as? HomeTabItemAdapter)?.let { adapter -> return adapter.getItems().map { (it as Radio).title } }
        // Lists with another adapter, such as the regions, are read from the attached rows' text
        // views, so off-screen rows are missed.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(textId).text.toString() }
    }

    private fun openLocals() {
        device.launch()
        // Selects the tab in code, then settles five times so navigation can finish before the
        // tests read the screen.
        main.findViewById<BottomNavigationView>(R.id.cr_bottombar).selectedItemId = R.id.tab_locals
        device.settle(5)
    }

    @Test
    fun `locals list the regions with their stations count, and a region its stations`() {
        openLocals()
        device.waitFor { names(R.id.regionsList, R.id.region_title).isNotEmpty() }
        // In a country with regions, locals open the region list, not the near-me destination.
        assertEquals(R.id.tab_locals_regions, destination)
        assertEquals(listOf("Alaska", "California", "New York", "Texas"), names(R.id.regionsList, R.id.region_title))
        // Index 3 is Texas, whose count of three matches the three stations listed once it is
        // opened.
        assertEquals("3 stations", names(R.id.regionsList, R.id.region_stations_count)[3])

        device.tap("Texas")

        device.waitFor { names(R.id.rv_items, R.id.tv_title).isNotEmpty() }
        assertEquals("Texas", main.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        assertEquals(listOf("Lone Star Country", "Houston Honky Tonk", "Gulf Coast Rock"), names(R.id.rv_items, R.id.tv_title))
    }

    @Test
    fun `in a country without regions, locals ask for the location, Deny leaves it empty and Allow lists the stations nearest the device first`() {
        device.setLocation(53.35, -6.26)
        device.launch()
        // Accepting consent first closes the dialog so the taps that follow reach the settings
        // screen.
        device.tap("Accept")
        device.tap("btn_settings")
        device.tap("Country")
        device.tap("Ireland")
        device.back()
        device.tap("tab_locals")
        device.waitFor { "Use my location" in device.texts() }
        // Ireland has no regions, so locals open the near-me destination; its id is found by name
        // through getIdentifier.
        assertEquals(app.resources.getIdentifier("tab_locals_near_me", "id", app.packageName), destination)

        device.tap("Use my location")
        device.tap("Deny")
        assertEquals(emptyList<String>(), names(R.id.rv_items, R.id.tv_title))
        // Deny leaves the list empty with the empty near-me text, and the location button stays
        // for a second try.
        assertTrue(app.getString(R.string.TRANS_HOME_EMPTY_NEAR_ME) in device.texts())

        device.tap("Use my location")
        device.tap("Allow")
        device.waitFor { names(R.id.rv_items, R.id.tv_title).isNotEmpty() }
        assertEquals(listOf("Dublin Country", "Atlantic Rock", "Manchester Pop"), names(R.id.rv_items, R.id.tv_title).take(3))
        // Once the location is allowed the button is gone and the stations nearest the set point
        // come first.
        assertTrue("Use my location" !in device.texts())
    }
}
