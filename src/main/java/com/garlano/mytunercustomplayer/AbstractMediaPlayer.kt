package com.garlano.mytunercustomplayer

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

/**
 * The app's player of streams and episodes. Its engine plays the sound; the stream's ICY titles
 * (asked for with `Icy-MetaData: 1`, a block after every `icy-metaint` bytes of audio) are read here
 * and reported to the metadata listener, on the reading thread.
 */
abstract class AbstractMediaPlayer {

    interface OnStateListener {
        fun onPrepared()
        fun onBufferingChanged(isBuffering: Boolean)
        fun onPlayPauseChanged()
        fun onCompletion()
        fun onError(source: String, what: Int, extra: Int)
        fun onSeekComplete()
    }

    fun interface OnMetadataListener {
        fun onMetadataUpdate(metadata: String)
    }

    protected var onState: OnStateListener? = null
    private var onMetadata: OnMetadataListener? = null
    /**
     * Volatile because it is written on the reading thread and read by getIcyMetadata on others.
     */
    @Volatile
    private var icyMetadata = ""
    private var icyCall: Call? = null

    abstract fun setDataSource(streamUrl: String)

    /** Prepares the data source; once prepared it starts at [position] (when not negative) if [autoplay]. */
    abstract fun prepareAsync(autoplay: Boolean, position: Long)
    abstract fun play()
    abstract fun pause()
    abstract fun reset()
    abstract fun release()
    abstract fun isPlaying(): Boolean
    abstract fun getCurrentPosition(): Long

    fun setOnStateListener(listener: OnStateListener?) {
        onState = listener
    }

    fun setOnMetadataListener(listener: OnMetadataListener?) {
        onMetadata = listener
    }

    /** The stream's last ICY title, empty before the first. */
    fun getIcyMetadata(): String = icyMetadata

    protected fun startIcyReading(url: String) {
        // Any earlier reading is cancelled first, so only one reader runs and the old title is
        // cleared.
        stopIcyReading()
        icyMetadata = ""
        val call = client.newCall(Request.Builder().url(url).header("Icy-MetaData", "1").build())
        icyCall = call
        // A daemon thread, so a blocked read does not keep the process alive. Cancelling the call
        // ends the read with an IOException.
        thread(isDaemon = true, name = "IcyMetadata") {
            try {
                call.execute().use { response ->
                    // A stream without icy-metaint carries no titles.
                    val metaInt = response.header("icy-metaint")?.toLongOrNull() ?: return@use
                    val stream = response.body!!.source()
                    while (true) {
                        // Skips the audio between metadata blocks; with icy-metaint 16000, 16000
                        // audio bytes come before each block.
                        stream.skip(metaInt)
                        // The length byte is read unsigned and counts 16-byte units: 2 gives a
                        // 32-byte block, 0 an empty one.
                        val block = stream.readUtf8((stream.readByte().toLong() and 0xff) * 16)
                        // A block without a StreamTitle leaves the last title in place.
                        STREAM_TITLE.find(block)?.groupValues?.get(1)?.let {
                            icyMetadata = it
                            onMetadata?.onMetadataUpdate(it)
                        }
                    }
                }
            } catch (e: IOException) {
                // A cancelled call also ends up here, but only other failures are logged.
                if (!call.isCanceled()) Timber.w(e, "ICY metadata of %s ended", url)
            }
        }
    }

    protected fun stopIcyReading() {
        icyCall?.cancel()
        icyCall = null
    }

    private companion object {
        val STREAM_TITLE = Regex("StreamTitle='(.*?)';")
        /**
         * One client is shared by every player. Its 30-second read timeout ends a stalled stream
         * with an IOException.
         */
        val client: OkHttpClient = OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).build()
    }
}
