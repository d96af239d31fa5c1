/*
 * Checks the podcasts tab under Robolectric: opening a podcast from the list shows its episodes
 * newest first, and tapping an episode plays it. The DeviceHost is started with notifications
 * allowed and the catalog synced before launch. Playback is read from the media controller of the
 * main activity.
 */
package com.tordato.countryradios.screens.podcasts

import android.Manifest
import android.support.v4.media.session.PlaybackStateCompat
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.media.HostMediaController
import com.garlano.ituner.media.HostMediaSession
import com.garlano.ituner.media.HostTransportControls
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
class PodcastsScreensTest {
    private val device = DeviceHost()

    @Before
    fun startDevice() {
        device.start()
        device.allow(Manifest.permission.POST_NOTIFICATIONS)
        // The sync must succeed before launch so the podcast and its two episodes are in the
        // catalog.
        assertTrue(APISyncService.sync(RuntimeEnvironment.getApplication()))
    }

    @After
    fun stopDevice() = device.stop()

    @Test
    fun `a podcast of the list opens its episodes, newest first, and a tap plays the episode`() {
        device.launch()
        device.tap("tab_podcasts")
        device.tap("Bluegrass Hour")

        val episodes = device.top.findViewById<RecyclerView>(R.id.rvEpisodes)
        assertEquals(2, episodes.adapter!!.itemCount)
        // On-screen text order stands for list order, so the newer episode has to come before the
        // older one.
        assertTrue(device.texts().indexOf("Harmony in the Hollow") < device.texts().indexOf("Banjo Basics"))

        device.tap("Banjo Basics")
        val controller = (device.top as MainActivity).connection.getMediaController()!!
        // Settles one step at a time until playing, for at most 100 steps; if play never starts,
        // the media id check below fails instead.
        repeat(100) { if (controller.playbackState?.state != PlaybackStateCompat.STATE_PLAYING) device.settle(1) }
        // The episode's media id names both the episode, 4, and its podcast, 2.
        assertEquals("PodcastEpisode:4/Podcast:2", controller.metadata.description.mediaId)
    }
}
