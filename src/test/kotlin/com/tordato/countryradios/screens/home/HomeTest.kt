/*
 * Checks the home screen's tabs and lists under Robolectric. Tabs are read from the TabLayout and
 * the current page from the ViewPager2, while the stations shown come from the page's adapter
 * items. Each test launches through the DeviceHost and waits on the tabs and list being filled
 * before asserting. The tests cover the synced tab order and four-column grid, a link that picks a
 * tab, play highlighting, the near-me tab after a location grant, and a tab that loads stations
 * only after the app's own first sync.
 */
package com.tordato.countryradios.screens.home

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.garlano.ituner.MyApplication
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.media.HostMediaController
import com.garlano.ituner.media.HostMediaSession
import com.garlano.ituner.media.HostTransportControls
import com.google.android.material.tabs.TabLayout
import com.tordato.countryradios.DeviceHost
import com.tordato.countryradios.HostFusedLocation
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemFragment
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemViewModel
import com.garlano.mytuner.dataprovider.db.objects.Setting
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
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
class HomeTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val device = DeviceHost()
    private val main get() = device.top as MainActivity
    /**
     * A getter, so the lookup runs against the activity on top at each read.
     */
    private val tabs get() = main.findViewById<TabLayout>(R.id.cr_home_tabs)
    private val pager get() = main.findViewById<ViewPager2>(R.id.cr_home_view_pager)

    @Before
    fun startDevice() {
        device.start()
        device.allow(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun stopDevice() = device.stop()

    /** The names in the list of the tab on screen. */
    private fun shownNames(): List<String> {
        // Returns an empty list while the page has no list yet, so the wait conditions below can
        // poll it before the page is built.
        val list = pager.findViewById<RecyclerView>(R.id.rv_items) ?: return emptyList()
        // Reads the adapter's items, not the attached rows, so off-screen items count too; items
        // are stations or podcasts, and anything else fails the cast.
        return (list.adapter as HomeTabItemAdapter).getItems().map { (it as? Playable)?.title ?: (it as Podcast).name }
    }

    @Test
    fun `home shows the remote-configured tabs, the top stations first in four columns, and a tab chosen by link`() {
        assertTrue(APISyncService.sync(app))
        device.launch()
        device.waitFor { tabs.tabCount > 0 && shownNames().isNotEmpty() }

        assertEquals(listOf("Top", "Favorites", "My radios", "Near me", "Popular", "Bluegrass"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(0, pager.currentItem)
        assertEquals(listOf("Golden State Country", "Empire Country", "Lone Star Country"), shownNames().take(3))
        val grid = pager.findViewById<RecyclerView>(R.id.rv_items).layoutManager as GridLayoutManager
        // The grid has four columns and the item at position 1 takes one column.
        assertEquals(listOf(4, 1), listOf(grid.spanCount, grid.spanSizeLookup.getSpanSize(1)))

        val link = Intent(Intent.ACTION_VIEW, Uri.parse("countryradios://${app.getString(R.string.app_links_host)}/home/BLUEGRASS"))
            .setClassName(app, device.launcherIntent().component!!.className)
        device.launch(link)
        // BLUEGRASS is the sixth tab, index 5, whose list mixes stations with the podcast
        // Bluegrass Hour.
        device.waitFor { pager.currentItem == 5 && shownNames().isNotEmpty() }
        assertEquals(listOf("Appalachian Bluegrass", "Bay Area Twang", "Lone Star Country", "Bluegrass Hour"), shownNames())
    }

    @Test
    fun `tapping a station plays it, highlighted in the list`() {
        assertTrue(APISyncService.sync(app))
        device.launch()
        device.waitFor { shownNames().isNotEmpty() }

        device.tap("Empire Country")

        val controller = main.connection.getMediaController()
        device.waitFor { controller?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        // Empire Country, the second row of the top list, has media id Radio:3.
        assertEquals("Radio:3", controller!!.metadata.description.mediaId)
        val list = pager.findViewById<RecyclerView>(R.id.rv_items)
        device.waitFor { list.getChildAt(1).isActivated }
        // Only the row being played is activated; the rows before and after it are not.
        assertEquals(listOf(false, true, false), (0..2).map { list.getChildAt(it).isActivated })
    }

    @Test
    fun `after a play, Allow on the location prompt gives the near-me tab the stations nearest the device`() {
        assertTrue(APISyncService.sync(app))
        // Set before launch so the near-me tab ranks stations by distance from this point, putting
        // Dublin Country first.
        device.setLocation(53.35, -6.26)
        device.launch()
        device.waitFor { shownNames().isNotEmpty() }
        device.tap("Empire Country")
        // No location permission was granted, so the play is expected to bring up the location
        // prompt.
        device.waitFor { "Allow" in device.texts() }

        device.tap("Allow")
        device.tap("Near me")

        device.waitFor { shownNames().isNotEmpty() }
        assertEquals(listOf("Dublin Country", "Atlantic Rock", "Manchester Pop"), shownNames().take(3))
    }

    @Test
    fun `with only the approximate location allowed, a play gives the near-me tab the stations nearest the device`() {
        assertTrue(APISyncService.sync(app))
        // With the coarse permission granted beforehand, no prompt is expected, and the near-me
        // tab fills without tapping Allow.
        device.allow(Manifest.permission.ACCESS_COARSE_LOCATION)
        device.setLocation(53.35, -6.26)
        device.launch()
        device.waitFor { shownNames().isNotEmpty() }
        device.tap("Empire Country")
        device.tap("Near me")

        device.waitFor { shownNames().isNotEmpty() }
        assertEquals(listOf("Dublin Country", "Atlantic Rock", "Manchester Pop"), shownNames().take(3))
    }

    @Test
    fun `a tab first loaded before the catalog's first sync loads the synced stations on its next start`() {
        // No sync runs in this test, so the first load of the top tab finds an empty catalog.
        device.launch()
        // The app's own sync, a second after the start, while the top tab is shown empty.
        device.waitFor { Setting.getLongSetting(MyApplication.getInstance().daoSession, APISyncService.SERVER_TIMESTAMP, 0L) > 0 }
        assertEquals(emptyList<String>(), shownNames())

        // What the tab's onStart runs when the screen starts again.
        val home = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!
        // ViewModelProvider on the fragment returns the view model the fragment itself holds, so
        // the call acts on the tab shown on screen.
        ViewModelProvider(home.childFragmentManager.fragments.filterIsInstance<HomeTabItemFragment>().first())[HomeTabItemViewModel::class.java].onScreenStarted()
        device.waitFor { shownNames().isNotEmpty() }
    }
}
