/*
 * Checks the catalog sync and the repositories that read what it stores, under Robolectric. The
 * companion starts CatalogStandIn once before the class and stops it after, so every test syncs
 * from the same catalog. The first test drives APISyncService as a started foreground service; the
 * others call APISyncService.sync directly, then query CountryContentRepository, Radio and
 * PodcastsRepository. The last test stops CatalogStandIn and restarts it in a finally block, so
 * later tests still find it running.
 */
package com.garlano.ituner.repositories

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.garlano.ituner.CatalogStandIn
import com.garlano.ituner.MyApplication
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.Setting
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CatalogContentTest {
    /**
     * Read on each access rather than kept, since Robolectric gives each test a fresh application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val session get() = MyApplication.getInstance().daoSession
    /**
     * Maps to objectId so that assertions compare both membership and order by id.
     */
    private fun ids(radios: List<Radio>) = radios.map { it.objectId }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = CatalogStandIn.start()

        @JvmStatic
        @AfterClass
        fun stopServer() = CatalogStandIn.stop()
    }

    @Test
    fun `the sync service, started as MainActivity starts it, fills the catalog and raises the server timestamp`() {
        var events = 0
        EventsHelper.registerReceiver(app, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { events++ }
        }, APISyncService.EVENT_DATABASE_UPDATED)
        // Under Robolectric this only records the start request; the service is then built by hand
        // from the recorded intent.
        ContextCompat.startForegroundService(app, Intent(app, APISyncService::class.java))
        val started = shadowOf(app).nextStartedService
        // Flags 0 and start id 1, as for a first start.
        val service = Robolectric.buildService(APISyncService::class.java, started).create().startCommand(0, 1).get()
        // Waits while the service has not stopped itself: at most 300 sleeps of 50 ms, about 15 s.
        // Once it has stopped, the remaining rounds only check and return.
        repeat(300) { if (!shadowOf(service).isStoppedBySelf) Thread.sleep(50) }
        // Delivers pending main-looper work, including the broadcast, before events is read.
        ShadowLooper.idleMainLooper()

        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(shadowOf(service).lastForegroundNotification != null)
        // The default 0 is what a missing setting would return.
        assertEquals(1001L, Setting.getLongSetting(session, APISyncService.SERVER_TIMESTAMP, 0L))
        assertEquals(20L, session.gdaoRadioDao.count())
        // Exactly one database-updated broadcast per completed sync.
        assertEquals(1, events)
    }

    @Test
    fun `the content repository answers from the synced catalog`() {
        assertTrue(APISyncService.sync(app))
        val repository = CountryContentRepository(GetLastLocationAny)
        // No location yet: the device's locale (en-US) picks the country, and its top stations.
        assertEquals(listOf(1L, 3L, 5L), ids(repository.getTopStations(3)))
        // Without a location there is nothing to be near, so the list is empty rather than a
        // fallback.
        assertEquals(emptyList<Radio>(), repository.getNearMeStations(5))

        PreferencesHelpers.setStringSetting(app, R.string.pref_key_location_latitude, "30.2672")
        PreferencesHelpers.setStringSetting(app, R.string.pref_key_location_longitude, "-97.7431")
        // The same repository instance sees the new preferences, so it reads the location on each
        // call.
        assertEquals(listOf(5L, 6L), ids(repository.getNearMeStations(2)))
        assertEquals(listOf(5L, 6L), ids(repository.getTopStations(2)))

        assertTrue(repository.hasStationsByRegions())
        assertEquals(listOf("Alaska" to 1L, "California" to 2L, "New York" to 2L, "Texas" to 3L),
            repository.getStationRegions().map { it.name to it.stationsCount })
        assertEquals(listOf(5L, 6L, 7L), ids(repository.getStationsFromRegion(3, -1)))

        assertEquals(listOf("Bluegrass" to 3L, "Country" to 4L, "News" to 1L, "Pop" to 1L, "Rock" to 2L),
            repository.getActiveGenres().map { it.name to it.stationsCount })
        assertEquals(listOf("Canada" to 4L, "Ireland" to 2L, "United Kingdom" to 3L),
            repository.getWorldCountriesWithStations().map { it.name to it.stationsCount })
        // Each call sets one of the two filters and leaves the other null.
        assertEquals(listOf(11L, 12L, 14L, 17L), ids(repository.getWorldStationsWithFilters(null, 1)))
        assertEquals(listOf(14L, 16L, 15L), ids(repository.getWorldStationsWithFilters(3, null)))
        // The ids are not in numeric order, so these lists fix the repository's sort order as well
        // as which stations it returns.
        assertEquals(listOf(11L, 13L, 12L, 14L, 16L, 15L, 17L, 18L, 20L), ids(repository.getWorldOnlyStations()))

        assertEquals(5L, repository.searchLocalStation("lone star")!!.objectId)
        // Results follow the order of the given ids; an id with no station is dropped.
        assertEquals(listOf(6L, 1L), ids(repository.getStationsWithIdsSorted(listOf(6L, 1L, 99L))))
        assertEquals(listOf("Backroads Country Stories", "Bluegrass Hour"), repository.getPodcasts().map { it.name })
        assertEquals(listOf("Homecoming", "A Diner at Midnight", "The Fiddler of Route 9"),
            repository.getPodcastEpisodes(1).map { it.title })
    }

    @Test
    fun `hidden stations stay out, and an unreachable server leaves the catalog as it was`() {
        assertTrue(APISyncService.sync(app))
        // Station 10 is in the synced catalog but hidden, so neither the top list nor the search
        // returns it.
        assertFalse(10L in ids(Radio.getTop(session, 100)!!))
        assertNull(Radio.searchRadio(session, "Retired", com.garlano.ituner.preference.Preferences.getDefaultCountry()))

        CatalogStandIn.stop()
        try {
            // With the server down, sync reports failure instead of throwing.
            assertFalse(APISyncService.sync(app))
            // A failed sync keeps the earlier rows and timestamp.
            assertEquals(20L, session.gdaoRadioDao.count())
            assertEquals(1001L, Setting.getLongSetting(session, APISyncService.SERVER_TIMESTAMP, 0L))
            // The podcasts fetch yields null here, which CountryContentRepository turns into an
            // empty list.
            assertNull(PodcastsRepository.getPodcasts("us"))
            assertEquals(emptyList<Any>(), CountryContentRepository(GetLastLocationAny).getPodcasts())
        } finally {
            CatalogStandIn.start()
        }
    }
}
