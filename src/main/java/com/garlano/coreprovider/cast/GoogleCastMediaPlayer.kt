/*
 * Wraps the Cast SDK's remote media client in a player-style API, reporting prepared, play/pause,
 * seek, completion and error events to a MediaPlayerListener. On construction the shared
 * CastContext is fetched on the main thread, retrying every 5 seconds for up to about 30 seconds.
 * Until that succeeds, isInitialized stays false: most calls find no session and do nothing or
 * return -1 or false, while setDataSource reports onError(0, 0). setDataSource stops any current
 * media, builds MediaInfo and load options with the top-level helpers, loads the media and
 * registers a status callback that maps receiver states to listener calls. The isPreparing flag is
 * shared by loading, seeking to the live edge and that callback, and it keeps PAUSED updates
 * during preparation from reaching the listener.
 */
package com.garlano.coreprovider.cast

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.garlano.coreprovider.GooglePlayServices
import com.google.android.gms.cast.CastStatusCodes
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.images.WebImage
import com.google.android.gms.dynamite.DynamiteModule
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables
import java.io.IOException
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Each call creates a new main-looper Handler and posts to it, so the runnable runs later even
 * when the caller is already on the main thread; its effect is not visible when the calling method
 * returns.
 */
internal fun runOnMainThread(runnable: Runnable) {
    Handler(Looper.getMainLooper()).post(runnable)
}

/**
 * Used only to build log text: a null status gives null, and any player state not listed gives
 * "UNKNOWN".
 */
internal fun statusCodeToString(status: MediaStatus?): String? {
    if (status == null) {
        return null
    }

    return when (status.playerState) {
        MediaStatus.PLAYER_STATE_UNKNOWN -> "PLAYER_STATE_UNKNOWN"
        MediaStatus.PLAYER_STATE_IDLE -> "PLAYER_STATE_IDLE"
        MediaStatus.PLAYER_STATE_PLAYING -> "PLAYER_STATE_PLAYING"
        MediaStatus.PLAYER_STATE_PAUSED -> "PLAYER_STATE_PAUSED"
        MediaStatus.PLAYER_STATE_BUFFERING -> "PLAYER_STATE_BUFFERING"
        MediaStatus.PLAYER_STATE_LOADING -> "PLAYER_STATE_LOADING"
        else -> "UNKNOWN"
    }
}

/**
 * The metadata type is always a music track and only the stream type depends on isLive; subtitle
 * and imageUrl may be null.
 */
internal fun buildMediaInfo(info: GoogleCastMediaPlayer.DataSourceInfo, isLive: Boolean): MediaInfo {
    val md = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK)

    md.putString(MediaMetadata.KEY_TITLE, info.title)
    md.putString(MediaMetadata.KEY_ARTIST, info.subtitle)
    // Uri.parse does not validate, so a malformed image URL is passed to the receiver as is; without
    // one the media has no image.
    info.imageUrl?.let { md.addImage(WebImage(Uri.parse(it))) }

    val streamUrl = info.streamUrl
    Timber.d(buildString {
        val contentType = guessMimeTypeFromStream(streamUrl)
        append("Cast stream: $streamUrl")
        appendLine()
        append("Mime type: $contentType")
        appendLine()
    })

    return MediaInfo.Builder(streamUrl)
        .setContentType(guessMimeTypeFromStream(streamUrl))
        .setStreamType(if (isLive) MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED)
        .setMetadata(md)
        .build()
}

/**
 * A negative playPosition leaves the position unset, so the receiver uses its own default: -1 sets
 * nothing, while 0 or 5000 is passed through unchanged.
 */
internal fun buildMediaLoadOptions(autoplay: Boolean, playPosition: Long): MediaLoadOptions =
    MediaLoadOptions.Builder()
        .setAutoplay(autoplay)
        .apply {
            if (playPosition >= 0) {
                setPlayPosition(playPosition)
            }
        }
        .build()

/**
 * The query is cleared before matching, so "a/b.m3u8?token=1" is still treated as HLS. Only the
 * Smooth Streaming check ignores case: "a/Live.ISM/Manifest" matches it, but "a/song.MP3" falls
 * through to "audio/wav", like any other unrecognized or extensionless path.
 */
private fun guessMimeTypeFromStream(streamUrl: String): String {
    val path = Uri.parse(streamUrl).buildUpon().clearQuery().toString()
    return when {
        path.endsWith(".mpd") -> "application/dash+xml"
        path.endsWith(".m3u8") -> "application/vnd.apple.mpegurl"
        // Matches Smooth Streaming paths such as ".ism", ".isml/manifest" or
        // ".ism/Manifest(format=...)", in any case.
        path.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?".toRegex(RegexOption.IGNORE_CASE)) ->
            // Smooth streaming
            "application/vnd.ms-sstr+xml"
        path.endsWith(".mp3") -> "audio/mp3"
        path.endsWith(".aac") -> "audio/mp4"
        else -> "audio/wav"
    }
}

/**
 * castContext is assigned before isInitialized is set to true, and getCastSession relies on that
 * order when it dereferences castContext with !!.
 */
class GoogleCastMediaPlayer(context: Context) {

    private var castContext: CastContext? = null
    private val applicationContext: Context = context.applicationContext
    private val rxDisposable = CompositeDisposable()

    internal var isInitialized = false
    /**
     * True while the init loop is still waiting on a retry; initCastContext reads it to decide
     * which failures to record.
     */
    internal var isRetryingInit = false
    /**
     * Set while media is loading or seeking to the live edge; PAUSED updates are not forwarded
     * while it is true.
     */
    internal var isPreparing = false

    internal var listener: MediaPlayerListener? = null

    /**
     * The object can be used immediately, but it has no session until one init attempt succeeds.
     */
    init {
        rxInitCastContext()
    }

    /**
     * The session is looked up on the caller's thread. If there is none, the listener must already
     * be set, because the !! throws otherwise. The rest runs later on the main thread.
     */
    fun setDataSource(
        dataSourceInfo: DataSourceInfo,
        autoplay: Boolean,
        position: Long
    ) {
        val castSession = getCastSession()
        if (castSession == null) {
            listener!!.onError(0, 0)
            return
        }
        runOnMainThread {
            // Set before stop() so that any PAUSED status produced while the new media loads is
            // not reported as a play/pause change.
            isPreparing = true
            val remoteMediaClient = castSession.remoteMediaClient
            if (remoteMediaClient != null) {
                // The callback is removed before stop() so the IDLE status caused by stopping the
                // old media does not trigger onCompletion or onError here.
                remoteMediaClient.unregisterCallback(onStatusUpdatedListener)
                remoteMediaClient.stop()
            }

            // The isLive argument is always true here, so every stream is loaded as
            // STREAM_TYPE_LIVE whatever its content.
            val mediaInfo = buildMediaInfo(dataSourceInfo, true)
            val mediaLoadOptions = buildMediaLoadOptions(autoplay, position)

            // This throw happens inside the posted runnable on the main thread, not in the caller
            // of setDataSource.
            if (remoteMediaClient == null) {
                throw RuntimeException("Remote media client can't be null here")
            }
            startChromecast(castSession, remoteMediaClient, mediaInfo, mediaLoadOptions)
        }
    }

    fun start() {
        getRemoteMediaClient()?.let { remoteMediaClient ->
            runOnMainThread {
                remoteMediaClient.play()
            }
        }
    }

    fun pause() {
        getRemoteMediaClient()?.let { remoteMediaClient ->
            runOnMainThread {
                remoteMediaClient.pause()
            }
        }
    }

    /**
     * Removing the callback means later status updates no longer reach the listener. The session
     * stays connected.
     */
    fun reset() {
        getRemoteMediaClient()?.let { remoteMediaClient ->
            runOnMainThread {
                remoteMediaClient.unregisterCallback(onStatusUpdatedListener)
                remoteMediaClient.stop()
            }
        }
    }

    /**
     * The init subscription is cleared first so a pending retry cannot assign castContext
     * afterwards. endCurrentSession(true) also asks the receiver to stop casting.
     */
    fun release() {
        rxDisposable.clear()
        if (!isInitialized) return

        runOnMainThread { endCurrentSession() }
    }

    /**
     * RESUME_STATE_UNCHANGED keeps the current play or pause state. Only a successful seek calls
     * onSeekComplete, and a failed seek gives no callback.
     */
    fun seekTo(position: Long) {
        val remoteMediaClient = getRemoteMediaClient() ?: return
        runOnMainThread {
            val seekOptions = MediaSeekOptions.Builder()
                .setPosition(position)
                .setResumeState(MediaSeekOptions.RESUME_STATE_UNCHANGED)
                .setCustomData(null)
                .build()

            remoteMediaClient.seek(seekOptions)
                .setResultCallback { mediaChannelResult ->
                    val mediaStatus = mediaChannelResult.status
                    if (mediaStatus.isSuccess) {
                        listener?.onSeekComplete()
                    }
                }
        }
    }

    /**
     * An infinite seek moves to the live edge. isPreparing stays true until the seek succeeds; if
     * it fails, only a later IDLE or UNKNOWN status clears it.
     */
    fun seekToDefaultPosition() {
        val remoteMediaClient = getRemoteMediaClient() ?: return
        runOnMainThread {
            isPreparing = true
            val seekOptions = MediaSeekOptions.Builder()
                .setIsSeekToInfinite(true)
                .setResumeState(MediaSeekOptions.RESUME_STATE_UNCHANGED)
                .setCustomData(null)
                .build()
            remoteMediaClient.seek(seekOptions)
                .setResultCallback { mediaChannelResult ->
                    val mediaStatus = mediaChannelResult.status
                    if (mediaStatus.isSuccess) {
                        isPreparing = false
                    }
                }
        }
    }

    /**
     * Returns -1 when there is no session or media client.
     */
    fun getDuration(): Long {
        return getRemoteMediaClient()?.streamDuration ?: -1L
    }

    fun getCurrentPosition(): Long {
        return getRemoteMediaClient()?.approximateStreamPosition ?: -1L
    }

    fun isBuffering(): Boolean {
        return getRemoteMediaClient()?.mediaStatus?.let { status ->
            status.playerState == MediaStatus.PLAYER_STATE_BUFFERING || status.playerState == MediaStatus.PLAYER_STATE_LOADING
        } ?: false
    }

    /**
     * Unlike isBuffering, this also counts BUFFERING and LOADING as playing, so both can be true
     * at once.
     */
    fun isPlaying(): Boolean {
        return getRemoteMediaClient()?.mediaStatus?.let { status ->
            status.playerState == MediaStatus.PLAYER_STATE_PLAYING ||
                status.playerState == MediaStatus.PLAYER_STATE_BUFFERING ||
                status.playerState == MediaStatus.PLAYER_STATE_LOADING
        } ?: false
    }

    fun setMediaListener(listener: MediaPlayerListener?) {
        this.listener = listener
    }

    /**
     * Fails with a NullPointerException while the CastContext is not ready. retryWhen resubscribes
     * 5 seconds after each error with no limit, so a subscriber keeps waiting until init succeeds.
     * Disposing removes the session listener.
     */
    fun observeConnectionStatus(): Observable<ConnectionStatus?> {
        return Observable.create<ConnectionStatus?> {
            val castContext = castContext
            if (castContext == null) {
                it.onError(NullPointerException("CastContext wasn't initialized yet"))
                return@create
            }

            val sessionListener = SessionListener(it)
            castContext.sessionManager.addSessionManagerListener(
                sessionListener,
                CastSession::class.java
            )
            it.setDisposable(Disposables.fromRunnable {
                castContext.sessionManager.removeSessionManagerListener(
                    sessionListener,
                    CastSession::class.java
                )
            })
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .retryWhen { error -> error.delay(5, TimeUnit.SECONDS) }
    }

    /**
     * Runs initCastContext on the main thread, and repeatWhen schedules another run 5 seconds
     * after each completion. The flatMap ends the loop once init has succeeded or at least 30
     * seconds have passed since construction. That allows about six attempts, at roughly 0, 5 and
     * so on up to 25 seconds. isRetryingInit is true between failed attempts and false after
     * success or giving up.
     */
    private fun rxInitCastContext() {
        val startTimeNano = System.nanoTime()
        val disposable = Completable
            .fromRunnable { initCastContext() }
            .subscribeOn(AndroidSchedulers.mainThread())
            .repeatWhen { completed ->
                completed.delay(5, TimeUnit.SECONDS)
                    .flatMap {
                        isRetryingInit = !isInitialized
                        val elapsedTimeSecond = TimeUnit.SECONDS.convert(
                            System.nanoTime() - startTimeNano,
                            TimeUnit.NANOSECONDS
                        )
                        if (elapsedTimeSecond >= 30) {
                            Timber.e("Failed to initialize cast context")
                            isRetryingInit = false
                            Flowable.empty<Any>()
                        } else {
                            if (isInitialized) Flowable.empty<Any>()
                            else Flowable.just(it)
                        }
                    }
            }
            .subscribe()
        rxDisposable.add(disposable)
    }

    /**
     * On failure, logs Play Services availability to Crashlytics. The first attempt always records
     * the exception, while retries skip exceptions whose cause is DynamiteModule.LoadingException.
     */
    private fun initCastContext() {
        try {
            castContext = CastContext.getSharedInstance(applicationContext)
            isInitialized = true
            Timber.d("Cast context is initialized")
        } catch (e: Exception) {
            isInitialized = false
            try {
                val availabilityResult = GooglePlayServices.getAvailabilityResult(applicationContext)
                FirebaseCrashlytics
                    .getInstance()
                    .log("Play services current availability for cast is $availabilityResult")
            } catch (ignored: Throwable) {
                FirebaseCrashlytics
                    .getInstance()
                    .log("Could not retrieve play services availability for cast error")
            }

            Timber.e("Error initializing GoogleCastManager (google services is probably being updated)")

            if (!isRetryingInit) {
                FirebaseCrashlytics.getInstance().recordException(e)
            } else {
                if (e.cause !is DynamiteModule.LoadingException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
    }

    /**
     * Returns null before init succeeds, and also whenever no Cast session is active.
     */
    private fun getCastSession(): CastSession? {
        return if (isInitialized) castContext!!.sessionManager.currentCastSession else null
    }

    private fun getRemoteMediaClient(): RemoteMediaClient? {
        return getCastSession()?.remoteMediaClient
    }

    private fun endCurrentSession() {
        if (!isInitialized) return
        castContext!!.sessionManager.endCurrentSession(true)
    }

    ////////////// Player Status Listener //////////////

    private val onStatusUpdatedListener = object : RemoteMediaClient.Callback() {

        // Does nothing without a media client, listener or status. PAUSED is ignored while
        // preparing, PLAYING is always forwarded, IDLE and UNKNOWN clear isPreparing, and
        // BUFFERING and LOADING produce no callback.
        override fun onStatusUpdated() {
            val remoteMediaClient = getRemoteMediaClient() ?: return
            val listener = listener ?: return

            val mediaStatus = remoteMediaClient.mediaStatus ?: return

            val mediaStatusString = statusCodeToString(mediaStatus)
            Timber.d("onStatusUpdated() => $mediaStatusString")

            when (mediaStatus.playerState) {
                MediaStatus.PLAYER_STATE_PAUSED ->
                    if (!isPreparing) listener.onPlayPauseChanged()

                MediaStatus.PLAYER_STATE_PLAYING ->
                    listener.onPlayPauseChanged()

                MediaStatus.PLAYER_STATE_IDLE -> {
                    isPreparing = false
                    processIdleReason(mediaStatus)
                }

                MediaStatus.PLAYER_STATE_UNKNOWN -> isPreparing = false
            }
        }
    }

    /**
     * FINISHED maps to onCompletion and ERROR to onError(0, 0). CANCELED and unknown reasons
     * produce no listener call.
     */
    private fun processIdleReason(status: MediaStatus) {
        when (status.idleReason) {
            MediaStatus.IDLE_REASON_FINISHED -> {
                Timber.d("idleReason() => IDLE_REASON_FINISHED")
                listener?.onCompletion()
            }

            MediaStatus.IDLE_REASON_CANCELED -> {}

            MediaStatus.IDLE_REASON_ERROR -> {
                Timber.d("idleReason() => IDLE_REASON_ERROR")
                listener?.onError(0, 0)
            }

            else -> Timber.d("idleReason() unknown => ${status.idleReason}")
        }
    }

    /**
     * Registers the status callback and routes the client's namespace messages to it before
     * loading. On success, isPreparing is cleared, then onPrepared and onPlayPauseChanged are
     * called in that order, and play() is called again if autoplay is set even though the load
     * options already carry it. On failure, onError receives the Cast status code. Exceptions of
     * the four caught types are only logged, and the listener is not told.
     */
    private fun startChromecast(
        session: CastSession,
        remoteMediaClient: RemoteMediaClient,
        mediaInfo: MediaInfo,
        mediaLoadOptions: MediaLoadOptions
    ) {
        try {
            remoteMediaClient.registerCallback(onStatusUpdatedListener)
            session.setMessageReceivedCallbacks(
                remoteMediaClient.namespace,
                remoteMediaClient
            )

            remoteMediaClient.load(mediaInfo, mediaLoadOptions)
                .setResultCallback(object : ResultCallback<RemoteMediaClient.MediaChannelResult> {
                    override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
                        val status = result.status
                        if (status.isSuccess) {
                            isPreparing = false
                            listener?.onPrepared()
                            listener?.onPlayPauseChanged()
                            if (mediaLoadOptions.autoplay) {
                                remoteMediaClient.play()
                            }
                        } else {
                            listener?.onError(status.statusCode, 0)
                        }
                    }
                })
        } catch (e: IllegalArgumentException) {
            Timber.e(e, e.message)
        } catch (e: IOException) {
            Timber.e(e, e.message)
        } catch (e: IllegalStateException) {
            Timber.e(e, e.message)
        } catch (e: SecurityException) {
            Timber.e(e, e.message)
        }
    }

    ////////////// Cast Session Listener //////////////

    inner class SessionListener(private val rxEmitter: ObservableEmitter<ConnectionStatus?>) : SessionManagerListener<CastSession> {
        override fun onSessionStarting(castSession: CastSession) {
            Timber.d("onSessionStarting()")
            rxEmitter.onNext(ConnectionStatus.CONNECTING)
        }

        override fun onSessionStarted(castSession: CastSession, sessionId: String) {
            Timber.d("onSessionStarted()")
            rxEmitter.onNext(ConnectionStatus.CONNECTED)
        }

        override fun onSessionStartFailed(castSession: CastSession, errorCode: Int) {
            Timber.d("onSessionFailed() %s", CastStatusCodes.getStatusCodeString(errorCode))
            rxEmitter.onNext(ConnectionStatus.NOT_CONNECTED)
        }

        override fun onSessionEnding(castSession: CastSession) {
            Timber.d("onSessionEnding()")
            rxEmitter.onNext(ConnectionStatus.DISCONNECTING)
        }

        override fun onSessionEnded(castSession: CastSession, errorCode: Int) {
            Timber.d("onSessionEnded() %s", CastStatusCodes.getStatusCodeString(errorCode))
            rxEmitter.onNext(ConnectionStatus.NOT_CONNECTED)
        }

        override fun onSessionResuming(castSession: CastSession, sessionId: String) {
            Timber.d("onSessionResuming()")
            rxEmitter.onNext(ConnectionStatus.CONNECTING)
        }

        override fun onSessionResumed(castSession: CastSession, wasSuspended: Boolean) {
            Timber.d("onSessionResumed() wasSuspended=%s", wasSuspended)
            rxEmitter.onNext(ConnectionStatus.CONNECTED)
        }

        /**
         * Besides emitting NOT_CONNECTED, a failed resume ends the current session.
         */
        override fun onSessionResumeFailed(castSession: CastSession, errorCode: Int) {
            Timber.d("onSessionResumeFailed() %s", CastStatusCodes.getStatusCodeString(errorCode))
            rxEmitter.onNext(ConnectionStatus.NOT_CONNECTED)
            endCurrentSession()
        }

        /**
         * A suspension emits no status, so subscribers keep the last emitted value.
         */
        override fun onSessionSuspended(castSession: CastSession, errorCode: Int) {
            Timber.d("onSessionSuspended() received code => %s", errorCode)
            Timber.d("onSessionSuspended() %s", getLegacyErrorDescription(errorCode))
        }

        /**
         * Only the two listed codes get fixed names; every other code is described by
         * CastStatusCodes.
         */
        private fun getLegacyErrorDescription(errorCode: Int): String {
            return when (errorCode) {
                2251 -> "CAUSE_SERVICE_DISCONNECTED"
                2256 -> "CAUSE_NETWORK_LOST"
                else -> CastStatusCodes.getStatusCodeString(errorCode)
            }
        }
    }

    ////////////// Wrappers //////////////

    data class DataSourceInfo(
        val streamUrl: String,
        val title: String,
        val subtitle: String?,
        val imageUrl: String?
    )

    enum class ConnectionStatus {
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    /**
     * In this class, onError's what is either the Cast status code of a failed load or 0, and
     * extra is always 0.
     */
    interface MediaPlayerListener {
        fun onPrepared()
        fun onPlayPauseChanged()
        fun onSeekComplete()
        fun onBufferingChanged(buffering: Boolean)
        fun onCompletion()
        fun onError(what: Int, extra: Int)
    }
}
