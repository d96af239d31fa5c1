/*
 * Plays one URL at a time on a new platform MediaPlayer and passes its events to the state
 * listener. setDataSource drops any current player and keeps the URL. prepareAsync then builds a
 * player for that URL and also starts reading ICY titles from it. The prepared flag is set only in
 * the prepared callback and cleared by reset. It guards play, pause and the queries, so calls made
 * before preparation do nothing or return defaults.
 */
package com.garlano.mytunercustomplayer

import android.media.AudioAttributes
import android.media.MediaPlayer
import java.io.IOException

/** The device's own player: the platform's MediaPlayer plays the sound. */
class LocalMediaPlayer : AbstractMediaPlayer() {
    private var player: MediaPlayer? = null
    private var prepared = false
    private var url: String? = null

    override fun setDataSource(streamUrl: String) {
        reset()
        url = streamUrl
    }

    override fun prepareAsync(autoplay: Boolean, position: Long) {
        // Without a URL from setDataSource, nothing is prepared and no callback fires.
        val url = url ?: return
        val player = MediaPlayer()
        this.player = player
        player.setAudioAttributes(
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
        )
        player.setOnPreparedListener {
            prepared = true
            // Only a positive position seeks; zero or a negative one starts playback from the
            // beginning.
            if (position > 0) player.seekTo(position.toInt())
            if (autoplay) player.start()
            onState?.onPrepared()
        }
        player.setOnInfoListener { _, what, _ ->
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> onState?.onBufferingChanged(true)
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> onState?.onBufferingChanged(false)
            }
            false
        }
        player.setOnCompletionListener { onState?.onCompletion() }
        player.setOnSeekCompleteListener { onState?.onSeekComplete() }
        player.setOnErrorListener { _, what, extra ->
            onState?.onError(SOURCE, what, extra)
            // Returning true marks the error as handled, so the platform does not also call the
            // completion listener.
            true
        }
        try {
            player.setDataSource(url)
        } catch (e: IOException) {
            // A URL that the platform rejects is reported as an I/O error and leaves the player
            // unprepared, with no ICY reading started.
            onState?.onError(SOURCE, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO)
            return
        }
        player.prepareAsync()
        startIcyReading(url)
    }

    override fun play() {
        if (!prepared) return
        player?.start()
        onState?.onPlayPauseChanged()
    }

    override fun pause() {
        if (!prepared) return
        player?.pause()
        onState?.onPlayPauseChanged()
    }

    override fun reset() {
        stopIcyReading()
        player?.release()
        player = null
        prepared = false
    }

    override fun release() {
        reset()
        url = null
    }

    override fun isPlaying(): Boolean = prepared && player?.isPlaying == true

    override fun getCurrentPosition(): Long = if (prepared) player?.currentPosition?.toLong() ?: 0 else 0

    private companion object {
        const val SOURCE = "LOCAL"
    }
}
