package com.garlano.ituner.cast

import com.garlano.mytunercustomplayer.AbstractMediaPlayer
import io.reactivex.Observable

/**
 * A player on another device (a cast receiver), driven as the local player is, and whose connection
 * decides where the app plays.
 */
interface RemoteMediaPlayer {
    /**
     * CONNECTING and DISCONNECTING are in-between states; LocalRemotePlayer moves playback only on
     * CONNECTED and NOT_CONNECTED.
     */
    enum class ConnectionStatus { NOT_CONNECTED, CONNECTING, CONNECTED, DISCONNECTING }

    fun release()
    fun setDataSource(streamUrl: String, metadataTitle: String?, metadataSubtitle: String?, metadataImageUrl: String?)
    /**
     * LocalRemotePlayer passes -1 as the position for the default start.
     */
    fun prepareAsync(autoplay: Boolean, currentPosition: Long)
    fun play()
    fun pause()
    fun reset()
    fun seekTo(msec: Long)
    fun seekToDefaultPosition()
    fun setVolume(volume: Float)
    fun initEqualizer()
    fun setEqualizerPreset(preset: Short)
    fun isPlaying(): Boolean
    fun isBuffering(): Boolean
    fun getDuration(): Long
    fun getCurrentPosition(): Long
    fun getIcyMetadata(): String
    fun setOnStateListener(onState: AbstractMediaPlayer.OnStateListener?)
    fun setOnMetadataListener(listener: AbstractMediaPlayer.OnMetadataListener?)
    fun observeConnectionStatus(): Observable<ConnectionStatus>
}
