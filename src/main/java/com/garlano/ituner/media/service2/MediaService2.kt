/*
 * Hosts a media session and hands every transport command to MediaService2Presenter. onCreate
 * builds the session and publishes its token. It then creates the presenter with the notification
 * helper and a main-thread coroutine scope. Commands that look up the catalog run as coroutines in
 * that scope; the others call the presenter directly. onDestroy cancels the scope before releasing
 * the presenter and the session.
 */
package com.garlano.ituner.media.service2

import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver
import com.garlano.ituner.media.service2.notification.ForegroundNotificationHelper
import com.garlano.ituner.media.service2.notification.MediaServiceNotificationManager
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.media.service2.state.ErrorState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The service that plays stations and podcast episodes: screens connect to it with
 * MyMediaBrowserConnection and play through its session's transport controls; the media buttons
 * of its notification reach the session through MediaButtonReceiver. It browses no content.
 */
class MediaService2 : MediaBrowserServiceCompat() {
    /**
     * With SupervisorJob, a failing play or skip coroutine does not cancel the scope, so later
     * commands still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private lateinit var session: MediaSessionCompat
    private lateinit var presenter: MediaService2Presenter

    override fun onCreate() {
        super.onCreate()
        session = MediaSessionCompat(this, "MediaService2")
        session.setCallback(SessionCallback())
        session.isActive = true
        // Setting sessionToken lets MediaBrowserServiceCompat hand this session's token to clients
        // as they connect.
        sessionToken = session.sessionToken
        val notifications = ForegroundNotificationHelper(this, MediaServiceNotificationManager(this, session.sessionToken))
        presenter = MediaService2Presenter(this, session, notifications, scope)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Media button intents from the notification become session callbacks; handleIntent
        // ignores other intents. The service is not restarted after its process is killed.
        MediaButtonReceiver.handleIntent(session, intent)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Cancelling first keeps pending play and skip coroutines from reaching the presenter
        // after it is released.
        scope.cancel()
        presenter.release()
        session.release()
        super.onDestroy()
    }

    /**
     * The same root is returned to every caller, which lets MyMediaBrowserConnection connect;
     * onLoadChildren then always answers with an empty list.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) = BrowserRoot(ROOT, null)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) =
        result.sendResult(mutableListOf())

    private inner class SessionCallback : MediaSessionCompat.Callback() {
        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            // An id that does not parse fails at once, without a coroutine. The statistics extra
            // is read under the key AlarmConnectionListener sends.
            val id = MediaServiceMediaId.fromMediaId(mediaId)
                ?: return presenter.fail(ErrorState.PLAYABLE_UNAVAIALBLE)
            scope.launch { presenter.prepareAndPlay(id, extras?.getString(STATISTICS), null) }
        }

        override fun onPlayFromSearch(query: String?, extras: Bundle?) {
            // A null query becomes the empty string.
            scope.launch { presenter.playFromSearch(query.orEmpty()) }
        }

        override fun onPlay() = presenter.play()

        override fun onPause() = presenter.pause()

        override fun onStop() = presenter.stop()

        override fun onSkipToNext() {
            scope.launch { presenter.skipToNext() }
        }

        override fun onSkipToPrevious() {
            scope.launch { presenter.skipToPrevious() }
        }
    }

    private companion object {
        const val ROOT = "root"
        const val STATISTICS = "tordato.STATISTICS"
    }
}
