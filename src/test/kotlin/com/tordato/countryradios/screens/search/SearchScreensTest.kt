/*
 * Robolectric tests of the search screens. Before each test, the device is started with
 * notification permission, station data is synced, the main activity is launched and the search
 * bar is tapped, so every test begins on SearchFragment with an empty query. search sets the query
 * text and settles the device. shown reads the names in a result list's HomeTabItemAdapter, and
 * destination reduces the current fragment destination to its simple class name.
 */
package com.tordato.countryradios.screens.search

import android.Manifest
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.EditText
import androidx.navigation.findNavController
import androidx.navigation.fragment.FragmentNavigator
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
import com.tordato.countryradios.screens.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp", shadows = [HostMediaSession::class, HostMediaController::class, HostTransportControls::class, HostFusedLocation::class])
class SearchScreensTest {
    private val device = DeviceHost()
    private val main get() = device.top as MainActivity
    /**
     * substringAfterLast('.') turns a qualified class name ending in ".SearchFragment" into
     * "SearchFragment"; the cast fails if there is no current destination or it isn't a fragment
     * destination.
     */
    private val destination get() = (main.findNavController(R.id.nav_host_fragment).currentDestination as FragmentNavigator.Destination).className.substringAfterLast('.')

    @Before
    fun startDevice() {
        device.start()
        device.allow(Manifest.permission.POST_NOTIFICATIONS)
        assertTrue(APISyncService.sync(RuntimeEnvironment.getApplication()))
        device.launch()
        device.tap("search_bar")
    }

    @After
    fun stopDevice() = device.stop()

    private fun search(query: String) {
        main.findViewById<EditText>(R.id.edit_text).setText(query)
        device.settle(10)
    }

    /**
     * isShown is checked first, so a hidden list reads as empty even if its adapter still holds
     * items; Radio items give their name, other items their toString, and any adapter other than
     * HomeTabItemAdapter fails the cast.
     */
    private fun shown(listId: Int) = main.findViewById<RecyclerView>(listId).let { list ->
        if (!list.isShown) emptyList() else (list.adapter as HomeTabItemAdapter).getItems().map { (it as? Radio)?.name ?: it.toString() }
    }

    @Test
    fun `a search finds stations and podcasts by part of the name, and More opens all the stations`() {
        assertEquals("SearchFragment", destination)
        // Nothing is shown before a query.
        assertFalse(main.findViewById<View>(R.id.cr_search_list_stations).findViewById<View>(R.id.resultsShortList).isShown)

        search("countr")
        // The short list holds the three stations whose names contain "countr", in this order; the
        // matching podcast is checked only as text on the screen.
        assertEquals(listOf("Golden State Country", "Empire Country", "Lone Star Country"), shown(R.id.resultsShortList))
        assertTrue("Backroads Country Stories" in device.texts())

        device.tap("More")
        assertEquals("SearchResultsFullFragment", destination)
        // The full list holds 8 results, more than the short list's three.
        assertEquals(8, shown(R.id.resultsFullList).size)
    }

    @Test
    fun `a station found plays, and a podcast found opens its episodes`() {
        search("twang")
        device.tap("Bay Area Twang")
        val controller = main.connection.getMediaController()!!
        // Settles one step at a time, for up to 100 rounds, until the controller reports
        // STATE_PLAYING; once it does, the remaining rounds do nothing, and the test then
        // identifies the tapped station by its media id.
        repeat(100) { if (controller.playbackState?.state != PlaybackStateCompat.STATE_PLAYING) device.settle(1) }
        assertEquals("Radio:2", controller.metadata.description.mediaId)

        // A second query on the same screen: a podcast result opens PodcastDetailFragment instead
        // of starting playback.
        search("bluegrass h")
        device.tap("Bluegrass Hour")
        assertEquals("PodcastDetailFragment", destination)
    }
}
