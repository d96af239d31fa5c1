/*
 * Drives the main screen under Robolectric to check favorites, recents and the list-or-grid
 * switch. Before each test the DeviceHost is started, notifications are allowed and the catalog
 * sync must succeed. Each test then finds the item lists on screen by walking the window's view
 * tree and reads the titles of their attached rows. The favorite test marks a station on home,
 * opens the favorites tab and expects a favorites list above a recents list; the switch test flips
 * home to list rows and checks a list opened later in locals.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.media.HostMediaController
import com.garlano.ituner.media.HostMediaSession
import com.garlano.ituner.media.HostTransportControls
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.UserContentRepository
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tordato.countryradios.DeviceHost
import com.tordato.countryradios.HostFusedLocation
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.main.MainActivity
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
class FavoritesRecentsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val device = DeviceHost()
    /**
     * A getter, so each read casts whatever activity the host has on top at that moment.
     */
    private val main get() = device.top as MainActivity

    @Before
    fun startDevice() {
        device.start()
        device.allow(Manifest.permission.POST_NOTIFICATIONS)
        // The sync has to succeed before launch, or the lists below would have no stations to
        // show.
        assertTrue(APISyncService.sync(app))
    }

    @After
    fun stopDevice() = device.stop()

    /** The lists on screen, each as its rows' names. */
    private fun lists(): List<RecyclerView> {
        val found = ArrayList<RecyclerView>()
        fun visit(view: View) {
            // Only lists that are shown and have a visible rectangle count, so hidden or
            // off-screen pages are left out; the depth-first walk yields them in view-tree order,
            // so first() is the topmost list.
            if (view is RecyclerView && view.id == R.id.rv_items && view.isShown && view.getGlobalVisibleRect(android.graphics.Rect())) found += view
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) visit(view.getChildAt(i))
        }
        visit(main.window.decorView)
        return found
    }

    /**
     * Reads only attached child rows, so rows scrolled out of the 640 dp window are not in the
     * result.
     */
    private fun RecyclerView.names() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }

    @Test
    fun `the favorite button adds and removes a station, and the favorites screen shows favorites and recents`() {
        // Stored before launch so the favorites screen has a recent; the test expects it under the
        // name Appalachian Bluegrass.
        UserContentRepository().addRecent(MediaServiceMediaId.RadioId(9))
        device.launch()
        device.waitFor { lists().firstOrNull()?.names()?.isNotEmpty() == true }
        val top = lists().first()
        // Row 1 of the top list is its second station, which the favorites list is then expected
        // to hold alone, as Empire Country.
        top.getChildAt(1).findViewById<View>(R.id.ib_icon_fav).performClick()
        device.settle(5)

        main.findViewById<BottomNavigationView>(R.id.cr_bottombar).selectedItemId = R.id.tab_favorites
        device.waitFor { lists().size == 2 && lists().all { it.names().isNotEmpty() } }
        assertEquals(listOf(listOf("Empire Country"), listOf("Appalachian Bluegrass")), lists().map { it.names() })

        // Un-favoriting the only favorite must empty the list, show the empty-favorites text and
        // leave the repository with no favorites.
        lists().first().getChildAt(0).findViewById<View>(R.id.ib_icon_fav).performClick()
        device.waitFor { lists().first().childCount == 0 }
        assertTrue(app.getString(R.string.TRANS_HOME_EMPTY_FAVORITES) in device.texts())
        assertEquals(emptyList<Any>(), UserContentRepository().getFavorites())
    }

    @Test
    fun `the list or grid switch changes the open lists and the lists opened later`() {
        device.launch()
        device.waitFor { lists().firstOrNull()?.names()?.isNotEmpty() == true }
        // Grid rows have no subtitle view, so a null lookup on the first row means the list is a
        // grid.
        val rowsAreGrid = { lists().first().getChildAt(0).findViewById<View>(R.id.tv_subtitle) == null }
        assertTrue(rowsAreGrid())

        device.tap("ib_listing_type_grid")
        device.waitFor { !rowsAreGrid() }

        main.findViewById<BottomNavigationView>(R.id.cr_bottombar).selectedItemId = R.id.tab_locals
        device.settle(5)
        // The Texas list is built after the switch, so this checks that the choice carries over to
        // lists opened later.
        device.tap("Texas")
        device.waitFor { lists().firstOrNull()?.names()?.isNotEmpty() == true }
        assertTrue(!rowsAreGrid())
    }
}
