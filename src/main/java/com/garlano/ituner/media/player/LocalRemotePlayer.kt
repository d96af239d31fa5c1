/*
 * Wraps a local player and a cast player behind one set of controls, sending each call to the one
 * isRemote selects. It keeps the last source and whether playback should run. When the cast
 * connection becomes connected or not connected, it resets the player being left and prepares the
 * same source on the other one, at the saved position for non-live media. Connection events are
 * observed on the main thread. release stops observing and frees both players.
 */
package com.garlano.ituner.media.player

import android.content.Context
import com.garlano.ituner.cast.RemoteMediaPlayer
import com.garlano.ituner.media.player.cast.GoogleCastPlayerAdapter
import com.garlano.ituner.media.player.listeners.MetadataListener
import com.garlano.mytunercustomplayer.AbstractMediaPlayer
import com.garlano.mytunercustomplayer.LocalMediaPlayer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import timber.log.Timber

/**
 * Plays on the device, or on the cast receiver while a cast session is connected: what plays moves
 * to the receiver when a session connects and back when it ends, playing or paused as it was.
 */
class LocalRemotePlayer(context: Context) {
    /**
     * Everything needed to start the same item on either player. isLive decides whether a position
     * is carried over on a switch.
     */
    private class Source(val url: String, val title: String, val subtitle: String, val imageUrl: String, val isLive: Boolean)

    private val local: AbstractMediaPlayer = LocalMediaPlayer()
    private val remote: RemoteMediaPlayer = GoogleCastPlayerAdapter(context)
    private var source: Source? = null
    private var metadataListener: MetadataListener? = null
    /**
     * True after play or resume, false after pause or stop. It is passed to prepare as autoplay
     * when playback moves between players.
     */
    private var playWhenReady = false
    private val connection: Disposable

    /**
     * Changed only by onConnectionStatus; false until a CONNECTED status arrives.
     */
    var isRemote = false
        private set

    init {
        local.setOnMetadataListener { metadataListener?.onMetadataUpdate(it) }
        connection = remote.observeConnectionStatus()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onConnectionStatus(it) }, { Timber.w(it, "Cast connection status") })
    }

    /**
     * Both players get the same listener, so events keep arriving after a switch without
     * registering again.
     */
    fun setOnStateListener(listener: AbstractMediaPlayer.OnStateListener?) {
        local.setOnStateListener(listener)
        remote.setOnStateListener(listener)
    }

    /** Only the device's player reads ICY titles; a new listener hears the current one at once. */
    fun setMetadataListener(listener: MetadataListener?) {
        metadataListener = listener
        // Reads the local player's current ICY text even while casting. An empty string means no
        // title, and nothing is delivered.
        local.getIcyMetadata().takeIf { it.isNotEmpty() }?.let { listener?.onMetadataUpdate(it) }
    }

    /** Plays [url] from its start, or from the live edge where [isLive]. */
    fun play(url: String, title: String, subtitle: String, imageUrl: String, isLive: Boolean) {
        source = Source(url, title, subtitle, imageUrl, isLive)
        playWhenReady = true
        // Every fresh play passes position -1, the same value a switch uses for live media.
        prepare(autoplay = true, position = -1)
    }

    fun resume() {
        playWhenReady = true
        if (isRemote) remote.play() else local.play()
    }

    fun pause() {
        playWhenReady = false
        if (isRemote) remote.pause() else local.pause()
    }

    fun stop() {
        source = null
        playWhenReady = false
        // The player is reset, not released, so it can serve the next play. Clearing source means
        // a later switch prepares nothing.
        if (isRemote) remote.reset() else local.reset()
    }

    fun isPlaying(): Boolean = if (isRemote) remote.isPlaying() else local.isPlaying()

    fun getCurrentPosition(): Long = if (isRemote) remote.getCurrentPosition() else local.getCurrentPosition()

    fun release() {
        connection.dispose()
        local.release()
        remote.release()
    }

    private fun prepare(autoplay: Boolean, position: Long) {
        // With no source (never played, or stopped), a switch only changes isRemote.
        val source = source ?: return
        if (isRemote) {
            remote.setDataSource(source.url, source.title, source.subtitle, source.imageUrl)
            remote.prepareAsync(autoplay, position)
        } else {
            local.setDataSource(source.url)
            local.prepareAsync(autoplay, position)
        }
    }

    private fun onConnectionStatus(status: RemoteMediaPlayer.ConnectionStatus) {
        // CONNECTING and DISCONNECTING return early; only a settled status moves playback.
        val toRemote = when (status) {
            RemoteMediaPlayer.ConnectionStatus.CONNECTED -> true
            RemoteMediaPlayer.ConnectionStatus.NOT_CONNECTED -> false
            else -> return
        }
        // A repeated status, such as NOT_CONNECTED at start while local, changes nothing.
        if (toRemote == isRemote) return
        // The position is read before the reset, from the player being left. A podcast at 90000 ms
        // resumes at 90000 on the other player, while live media or no source passes -1.
        val position = if (source?.isLive == false) getCurrentPosition() else -1
        if (isRemote) remote.reset() else local.reset()
        isRemote = toRemote
        prepare(playWhenReady, position)
    }
}
