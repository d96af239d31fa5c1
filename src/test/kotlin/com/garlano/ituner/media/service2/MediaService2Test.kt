/*
 * Plays through MediaService2 end to end. The catalog is synced from CatalogStandIn's server,
 * Robolectric's shadow media players play every stream, and a MyMediaBrowserConnection binds to
 * the service the way the system would. The Host shadows carry the controller's transport calls
 * into the service's session and its metadata back out. Each test therefore acts through
 * controller.transportControls and reads the session's playback state, its metadata, the single
 * notification and the last created player. waitFor polls the main looper because playback settles
 * asynchronously.
 */
package com.garlano.ituner.media.service2

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.ViewGroup
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.media.MediaBrowserServiceCompat
import com.garlano.ituner.CatalogStandIn
import com.garlano.ituner.application.activities.AlarmActivity
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.media.HostMediaController
import com.garlano.ituner.media.HostMediaSession
import com.garlano.ituner.media.HostTransportControls
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.player.cast.GoogleCastPlayerAdapter
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.google.android.gms.cast.MediaStatus
import com.tordato.countryradios.screens.preferences.AlarmReceiver
import com.google.android.gms.cast.framework.CastContext
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostMediaSession::class, HostMediaController::class, HostTransportControls::class])
class MediaService2Test {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Created anew in connect before each test and destroyed in disconnect.
     */
    private lateinit var service: ServiceController<MediaService2>
    private lateinit var connection: MyMediaBrowserConnection
    /**
     * Every player created during the test, in creation order; the last one is the current one.
     */
    private val players = ArrayList<ShadowMediaPlayer>()
    private val controller get() = connection.mediaController!!
    /**
     * Null until the session has published a playback state.
     */
    private val state get() = controller.playbackState?.state
    /**
     * single throws unless exactly one notification is posted.
     */
    private val notification: Notification get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
    /**
     * Start id for each delivered start command, counting up across the test.
     */
    private var startedServices = 0

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = CatalogStandIn.start()

        @JvmStatic
        @AfterClass
        fun stopServer() = CatalogStandIn.stop()
    }

    @Before
    fun connect() {
        // Fills the local catalog from the server before the service reads it; the test fails if
        // syncing reports failure.
        assertTrue(APISyncService.sync(app))
        // The host's part: the device's audio, standing for every stream and episode.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_600_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        // The system binds the service for the browser.
        service = Robolectric.buildService(MediaService2::class.java).create()
        // Registers the service's browser binder so the connection's bind reaches this service
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MediaService2::class.java), service.get().onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        )
        connection = MyMediaBrowserConnection(app, MediaService2::class.java)
        connection.connect()
        // Connecting completes asynchronously; the controller appears once the browser has
        // connected.
        waitFor { connection.mediaController != null }
    }

    @After
    fun disconnect() {
        connection.disconnect()
        service.destroy()
    }

    private fun waitFor(condition: () -> Boolean) {
        // Up to 400 rounds of 25 ms, about ten seconds, before the test fails.
        repeat(400) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("timed out")
    }

    private fun play(mediaId: String) {
        // As MainActivity.processClickedItem plays a clicked item.
        controller.transportControls.playFromMediaId(mediaId, bundleOf("tordato.STATISTICS" to "TEST"))
        // Waits for the requested id as well as the playing state, since the state alone could
        // still belong to an earlier item.
        waitFor { state == PlaybackStateCompat.STATE_PLAYING && controller.metadata?.description?.mediaId == mediaId }
    }

    /**
     * Null whenever the newest player is not actually playing, so paused, stopped or cast playback
     * reads as null; last throws if no player was ever created.
     */
    private fun playingUrl() = players.last().let { if (it.isReallyPlaying) it.dataSource else null }

    /**
     * Port 18089 is where CatalogStandIn starts its server.
     */
    private fun url(path: String) = DataSource.toDataSource("http://127.0.0.1:18089$path")

    /** The system delivers the services' start commands, as MediaButtonReceiver's. */
    private fun deliverStartCommands() {
        // Feeds each queued startService intent to the service with a fresh start id until none is
        // left; the return inside the elvis ends the loop.
        while (true) service.withIntent(shadowOf(app).nextStartedService ?: return).startCommand(0, ++startedServices)
    }

    @Test
    fun `a station played by media id plays its stream, with its metadata, the notification, the start event and a recent`() {
        var started = 0
        // Counts PLAYABLE_START_SUCCESS broadcasts; exactly one is expected for one play.
        EventsHelper.registerReceiver(app, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { started++ }
        }, "com.garlano.mytuner.events.PLAYABLE_START_SUCCESS")
        play("Radio:1")

        assertEquals("Golden State Country", controller.metadata.getText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE))
        assertEquals(url("/streams/1.mp3"), playingUrl())
        assertEquals("Golden State Country", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(1, started)
        // The played station becomes the only recent.
        assertEquals(listOf(MediaServiceMediaId.RadioId(1)), UserContentRepository().getRecents())
    }

    @Test
    fun `the ICY title of the station's stream comes back as song info in the metadata and the notification`() {
        // Song info arrives after playback has started, so it is waited for separately.
        play("Radio:2")
        // The stand-in's station 2 starts on the second song of its songs table.
        waitFor { controller.metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST) == "June Calloway" }

        assertEquals("Porch Light Waltz", controller.metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
        assertEquals("http://127.0.0.1:18089/images/songs/2.png", controller.metadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI))
        assertEquals("June Calloway - Porch Light Waltz", notification.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun `play from search plays the station found by name, and a query that finds none ends in the error state`() {
        controller.transportControls.playFromSearch("lone star", null)
        waitFor { state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals(url("/streams/5.mp3"), playingUrl())

        controller.transportControls.playFromSearch("no such station", null)
        waitFor { state == PlaybackStateCompat.STATE_ERROR }
        // A query with no match sets this error code and leaves no player playing.
        assertEquals(PlaybackStateCompat.ERROR_CODE_NOT_AVAILABLE_IN_REGION, controller.playbackState.errorCode)
        assertEquals(null, playingUrl())
    }

    @Test
    fun `a blank query plays a top station, and before the catalog holds the country or any station a query ends in the error state`() {
        controller.transportControls.playFromSearch("", null)
        waitFor { state == PlaybackStateCompat.STATE_PLAYING }

        // With countries gone, a named query fails while a blank one still finds a station; once
        // radios are gone too, even the blank query fails.
        MyApplication.getInstance().daoSession.gdaoCountryDao.deleteAll()
        controller.transportControls.playFromSearch("lone star", null)
        waitFor { state == PlaybackStateCompat.STATE_ERROR }
        controller.transportControls.playFromSearch("", null)
        waitFor { state == PlaybackStateCompat.STATE_PLAYING }

        MyApplication.getInstance().daoSession.gdaoRadioDao.deleteAll()
        controller.transportControls.playFromSearch("", null)
        waitFor { state == PlaybackStateCompat.STATE_ERROR }
    }

    @Test
    fun `a podcast episode plays, queued with the other episodes of its podcast`() {
        play("PodcastEpisode:2/Podcast:1")
        assertEquals("A Diner at Midnight", controller.metadata.getText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE))
        // 2,100,000 ms rather than the 3,600,000 every player reports, so the duration comes from
        // the catalog.
        assertEquals(2_100_000L, controller.metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION))
        assertEquals(url("/podcasts/audio/2.mp3"), playingUrl())

        // Newest first: the next one is the older episode.
        controller.transportControls.skipToNext()
        // Waits for both the older episode's id and the playing state.
        waitFor { controller.metadata.description.mediaId == "PodcastEpisode:1/Podcast:1" && state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals(url("/podcasts/audio/1.mp3"), playingUrl())
    }

    @Test
    fun `the notification's pause and stop act on the session`() {
        play("Radio:1")
        // While a station plays, the notification has a single action; its pending intent reaches
        // the service as a start command, delivered below.
        notification.actions.single().actionIntent.send()
        // Start commands are delivered on each poll, since the intent may be queued only after the
        // looper has run.
        waitFor { deliverStartCommands(); state == PlaybackStateCompat.STATE_PAUSED }
        assertEquals(null, playingUrl())
        // After pausing, that single action has become Play.
        assertEquals("Play", notification.actions.single().title)

        // Dismissing the notification stops playback, and the service stops itself.
        notification.deleteIntent.send()
        waitFor { deliverStartCommands(); state == PlaybackStateCompat.STATE_STOPPED }
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun `the fired alarm starts the alarm service, which plays the alarm's station and shows the alarm screen, whose button stops both`() {
        PreferencesHelpers.setStringSetting(app, R.string.pref_key_alarm_radio, "3")
        PreferencesHelpers.setBooleanSetting(app, R.string.pref_key_alarm, true)
        // Schedules the alarm for station 3, then fires the one scheduled alarm directly.
        AlarmReceiver.schedule(app)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        ShadowLooper.idleMainLooper()
        // Skips other started services until the AlarmService start; the sequence ends on null, so
        // first throws if that service never started.
        val started = generateSequence { shadowOf(app).nextStartedService }.first { it.component == ComponentName(app, AlarmService::class.java) }
        val alarmService = Robolectric.buildService(AlarmService::class.java, started).create().get()
        waitFor { state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals(url("/streams/3.mp3"), playingUrl())

        // The alarm screen is reached through the foreground notification's full-screen intent,
        // read back from its PendingIntent.
        val alarmScreenIntent = shadowOf(shadowOf(alarmService).lastForegroundNotification.fullScreenIntent).savedIntent
        assertEquals(ComponentName(app, AlarmActivity::class.java), alarmScreenIntent.component)
        val alarmScreen = Robolectric.buildActivity(AlarmActivity::class.java, alarmScreenIntent).setup().get()
        (alarmScreen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as Button).performClick()
        // The screen's button, the first child of its content view, stops playback, stops
        // AlarmService and finishes the screen.
        waitFor { state == PlaybackStateCompat.STATE_STOPPED }
        assertEquals(ComponentName(app, AlarmService::class.java), shadowOf(app).nextStoppedService.component)
        assertTrue(alarmScreen.isFinishing)
    }

    @Test
    fun `with a cast session, playback moves to the cast receiver and back`() {
        play("Radio:1")
        val sessions = CastContext.getSharedInstance(app).sessionManager
        // The user picks a receiver in the system's cast dialog.
        sessions.startSession()
        // Once a cast session starts, the same stream moves to the receiver: the local player
        // stops while the session still reports playing.
        val receiver = sessions.currentCastSession.remoteMediaClient
        waitFor { receiver.mediaStatus?.playerState == MediaStatus.PLAYER_STATE_PLAYING }
        assertEquals("http://127.0.0.1:18089/streams/1.mp3", receiver.mediaInfo.contentId)
        assertEquals(null, playingUrl())
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state)

        // Ending the session brings stream 1 back to a local player, still playing.
        sessions.endCurrentSession(true)
        waitFor { playingUrl() == url("/streams/1.mp3") }
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state)
    }

    @Test
    fun `a Smooth Streaming manifest without artist or image is cast as Smooth Streaming`() {
        val sessions = CastContext.getSharedInstance(app).sessionManager
        sessions.startSession()
        // The adapter is used directly, without the media service, to check the content type it
        // sends.
        val player = GoogleCastPlayerAdapter(app)
        // Runs the work posted by the new cast session before the adapter is given a source.
        ShadowLooper.idleMainLooper()
        player.setDataSource("http://127.0.0.1:18089/live/channel.isml/Manifest", "Live", null, null)
        player.prepareAsync(true, -1)

        val receiver = sessions.currentCastSession.remoteMediaClient
        waitFor { receiver.mediaStatus?.playerState == MediaStatus.PLAYER_STATE_PLAYING }
        // A .isml/Manifest URL is sent with the Smooth Streaming MIME type even though no artist
        // or image is given.
        assertEquals("application/vnd.ms-sstr+xml", receiver.mediaInfo.contentType)
        sessions.endCurrentSession(true)
    }
}
