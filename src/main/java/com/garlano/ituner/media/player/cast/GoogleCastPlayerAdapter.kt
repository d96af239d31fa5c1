/*
 * Adapts a Google Cast media player to the RemoteMediaPlayer interface so the app can drive
 * casting like a local player. setDataSource only stores the stream URL and metadata, and
 * prepareAsync packs them into a DataSourceInfo, attaches the listener and hands the source to the
 * cast player, so setDataSource must be called first. Control and getter calls pass straight
 * through to the cast player. Cast events come back through the inner PlayerListener to whatever
 * OnStateListener is stored when each event fires.
 */
package com.garlano.ituner.media.player.cast

import android.content.Context

import com.garlano.coreprovider.cast.GoogleCastMediaPlayer
import com.garlano.ituner.cast.RemoteMediaPlayer
import com.garlano.mytunercustomplayer.AbstractMediaPlayer

import io.reactivex.Observable

class GoogleCastPlayerAdapter(val context: Context) :
    RemoteMediaPlayer {

    /**
     * The single cast player for this adapter's lifetime; release() frees it and nothing here
     * creates a new one.
     */
    private val castMediaPlayer: GoogleCastMediaPlayer = GoogleCastMediaPlayer(context)
    /**
     * One listener instance, attached again on every prepareAsync call.
     */
    private val castMediaPlayerListener: PlayerListener = PlayerListener()

    /**
     * Stays null until setDataSource is called, and prepareAsync rejects a null value.
     */
    private var dataSource: String? = null
    private var metadataTitle: String? = null
    private var metadataSubtitle: String? = null
    private var metadataImageUrl: String? = null

    /**
     * Read by PlayerListener at the moment each event arrives, so swapping or clearing it takes
     * effect at once, without preparing again.
     */
    private var onState: AbstractMediaPlayer.OnStateListener? = null

    // Preparation
    override fun release() {
        castMediaPlayer.release()
    }

    override fun setDataSource(
        streamUrl: String,
        metadataTitle: String?,
        metadataSubtitle: String?,
        metadataImageUrl: String?
    ) {
        // Only stores the values; the cast player sees nothing until prepareAsync.
        this.dataSource = streamUrl
        this.metadataTitle = metadataTitle
        this.metadataSubtitle = metadataSubtitle
        this.metadataImageUrl = metadataImageUrl
    }

    override fun prepareAsync(autoplay: Boolean, currentPosition: Long) {
        // The stream URL and the title must be set by setDataSource first; a null one throws here
        // before any call reaches the cast player. The subtitle and image URL may be null.
        val streamUrl = dataSource ?: throw NullPointerException("prepareAsync() exception, StreamUrl can't be null")
        val title = metadataTitle ?: throw NullPointerException("prepareAsync() exception, MetadataTitle can't be null")

        val dataSourceInfo = GoogleCastMediaPlayer.DataSourceInfo(streamUrl, title, metadataSubtitle, metadataImageUrl)
        // Attached before the source is handed over, so the listener is in place when loading
        // starts.
        castMediaPlayer.setMediaListener(castMediaPlayerListener)
        // autoplay and currentPosition are passed through unchanged, so playback can resume at a
        // given offset.
        castMediaPlayer.setDataSource(dataSourceInfo, autoplay, currentPosition)
    }

    // Control
    override fun play() {
        castMediaPlayer.start()
    }

    override fun pause() {
        castMediaPlayer.pause()
    }

    override fun reset() {
        castMediaPlayer.reset()
    }

    override fun seekTo(msec: Long) {
        castMediaPlayer.seekTo(msec)
    }

    override fun seekToDefaultPosition() {
        castMediaPlayer.seekToDefaultPosition()
    }

    override fun setVolume(volume: Float) {
        // Volume control by remote object
    }

    // Equalizer Preset
    override fun initEqualizer(){
        // It is not necessary to initialize this equalizer
    }

    override fun setEqualizerPreset(preset: Short) {
        // Equalizer control by remote object
    }

    //Getters
    override fun isPlaying(): Boolean {
        return castMediaPlayer.isPlaying()
    }

    override fun isBuffering(): Boolean {
        return castMediaPlayer.isBuffering()
    }

    override fun getDuration(): Long {
        return castMediaPlayer.getDuration()
    }

    override fun getCurrentPosition(): Long {
        return castMediaPlayer.getCurrentPosition()
    }

    /**
     * Always an empty string; no stream metadata is read from the cast session.
     */
    override fun getIcyMetadata(): String = ""

    // Media Player Listeners
    override fun setOnStateListener(onState: AbstractMediaPlayer.OnStateListener?) {
        this.onState = onState
    }

    override fun setOnMetadataListener(listener: AbstractMediaPlayer.OnMetadataListener?) {
        // Metadata control by remote object
    }

    /*
     * Remote media listeners
     */

    override fun observeConnectionStatus(): Observable<RemoteMediaPlayer.ConnectionStatus> {
        // Each status emitted by the cast player is converted with toConnectionStatus, one output
        // per input.
        return castMediaPlayer.observeConnectionStatus().map { toConnectionStatus(it) }
    }

    /*
     *  Remote Media Player events observer
     */

    inner class PlayerListener : GoogleCastMediaPlayer.MediaPlayerListener {

        /**
         * Every callback uses a safe call on the adapter's current onState, so an event is dropped
         * while no listener is set.
         */
        override fun onPrepared() {
            onState?.onPrepared()
        }

        override fun onBufferingChanged(isBuffering: Boolean) {
            onState?.onBufferingChanged(isBuffering)
        }

        override fun onPlayPauseChanged() {
            onState?.onPlayPauseChanged()
        }

        override fun onCompletion() {
            onState?.onCompletion()
        }

        override fun onError(code: Int, extra: Int) {
            // Adds the fixed source tag "REMOTE"; code and extra are forwarded unchanged.
            onState?.onError("REMOTE", code, extra)
        }

        override fun onSeekComplete() {
            onState?.onSeekComplete()
        }
    }

}
