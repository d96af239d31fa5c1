/*
 * Drives one LocalRemotePlayer from the session's commands and republishes every state change. A
 * play request bumps playRequests and looks the item up off the main thread. It proceeds only if
 * no newer request, stop or failure bumped the counter meanwhile, then sets the queue and starts
 * the player. As the player's OnStateListener, this class moves the session between buffering,
 * playing and paused, records the first successful start, and advances the queue on completion.
 * setState is the one place that writes the playback state, the metadata and the notification.
 */
package com.garlano.ituner.media.service2

import android.content.Context
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.preference.PreferenceManager
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.stats.CountInterstitialsAdsRatio
import com.garlano.ituner.media.player.LocalRemotePlayer
import com.garlano.ituner.media.service2.dependencies.metadata.MetadataResponse
import com.garlano.ituner.media.service2.dependencies.metadata.RxIcyMetadataObservable
import com.garlano.ituner.media.service2.notification.ForegroundNotificationHelper
import com.garlano.ituner.media.service2.queue.PlaybackQueueManager
import com.garlano.ituner.media.service2.queue.PlaylistOrigin
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.MusicMetadata
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.media.service2.state.ErrorState
import com.garlano.ituner.media.service2.state.toAndroid
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytunercustomplayer.AbstractMediaPlayer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The media service's logic, on the main thread: finds what a media id names in the catalog, plays
 * it, keeps its queue, and shows the playback state and metadata in the session and the notification.
 * Catalog reads run on [scope]'s IO dispatcher.
 */
class MediaService2Presenter(
    private val context: Context,
    private val session: MediaSessionCompat,
    private val notifications: ForegroundNotificationHelper,
    private val scope: CoroutineScope
) : AbstractMediaPlayer.OnStateListener {

    val appContentRepository = CountryContentRepository(GetLastLocationAny)
    private val queue = PlaybackQueueManager()
    private val player = LocalRemotePlayer(context).also { it.setOnStateListener(this) }
    private var playable: Playable? = null
    private var musicMetadata: MusicMetadata? = null
    /**
     * The ICY song subscription for the current radio. It is replaced on each play and disposed in
     * stopPlayer and release.
     */
    private var songInfo: Disposable? = null
    private var state = PlaybackStateCompat.STATE_NONE
    private var errorState = ErrorState.NONE
    /**
     * Reset to false by each play and set by onStarted, so start statistics are recorded once per
     * item even across pauses.
     */
    private var started = false
    /**
     * Generation counter: prepareAndPlay, skipTo, stop and fail each increment it, and a lookup
     * compares its own number afterwards to drop a stale result. For example, request 3 still
     * loading when stop makes the counter 4 never starts playing.
     */
    private var playRequests = 0

    /**
     * Plays what [mediaId] names, queued with the other episodes of its podcast, or alone. The last
     * request wins when several overlap.
     */
    suspend fun prepareAndPlay(mediaId: MediaServiceMediaId, statisticsSource: String?, origin: PlaylistOrigin?) {
        Timber.d("Play %s from %s (%s)", mediaId.toMediaSessionId(), statisticsSource, origin)
        val request = ++playRequests
        // CONNECTING is published before the lookup, even if the result later proves stale.
        setState(PlaybackStateCompat.STATE_CONNECTING)
        val found = withContext(Dispatchers.IO) { find(mediaId) }
        // A newer request, stop or fail arrived during the lookup, so this result is dropped
        // without touching the player.
        if (request != playRequests) return
        // find returns null when the catalog is unreachable and a pair with no playable when the
        // id is unknown, hence the two errors.
        val playable = found?.first ?: return fail(if (found == null) ErrorState.NETWORK_UNREACHABLE else ErrorState.PLAYABLE_UNAVAIALBLE)
        // indexOf gives -1 when the id is not in the list, and coerceAtLeast turns that into 0. A
        // radio's list holds only its own id, so its index is 0.
        queue.setQueue(found.second, found.second.indexOf(mediaId).coerceAtLeast(0))
        play(playable)
    }

    /** What the session's play-from-search runs; a query that finds nothing ends in the error state. */
    suspend fun playFromSearch(query: String) {
        // Snapshot of the counter; any play, stop or fail that happens during the search raises
        // it.
        val requests = playRequests
        prepareAndPlayFromSearch(query)
        // An unchanged counter means the search started nothing, so the session ends in
        // PLAYABLE_UNAVAIALBLE.
        if (playRequests == requests) fail(ErrorState.PLAYABLE_UNAVAIALBLE)
    }

    /** Ends in the error state, as an unknown media id does. */
    fun fail(error: ErrorState) {
        // Incrementing invalidates any lookup still running, so it cannot restart playback after
        // the error.
        ++playRequests
        stopPlayer()
        errorState = error
        setState(PlaybackStateCompat.STATE_ERROR)
    }

    fun play() {
        // With no item there is nothing to resume. After an error, play does nothing until a new
        // media id is played.
        if (playable == null || state == PlaybackStateCompat.STATE_ERROR) return
        // After stop the player was reset and lost its source, so the item is prepared again;
        // otherwise playback resumes in place.
        if (state == PlaybackStateCompat.STATE_STOPPED) play(playable!!) else player.resume()
    }

    fun pause() {
        // Only a playing or buffering item can pause. PAUSED is published at once, without waiting
        // for the player's callback.
        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING) {
            player.pause()
            setState(PlaybackStateCompat.STATE_PAUSED)
        }
    }

    fun stop() {
        // Also invalidates pending lookups. playable is kept, so play() can restart the same item.
        ++playRequests
        stopPlayer()
        setState(PlaybackStateCompat.STATE_STOPPED)
    }

    /**
     * With no next item, skipTo gets null and does nothing.
     */
    suspend fun skipToNext() = skipTo(if (queue.hasNext) queue.skipToNext() else null)

    suspend fun skipToPrevious() = skipTo(if (queue.hasPrevious) queue.skipToPrevious() else null)

    fun release() {
        songInfo?.dispose()
        player.release()
    }

    private suspend fun skipTo(mediaId: MediaServiceMediaId?) {
        mediaId ?: return
        val request = ++playRequests
        // Unlike prepareAndPlay, an unreachable catalog and an unknown id both end in
        // PLAYABLE_UNAVAIALBLE here, and the queue is not reset.
        val playable = withContext(Dispatchers.IO) { find(mediaId)?.first }
        if (request == playRequests) if (playable != null) play(playable) else fail(ErrorState.PLAYABLE_UNAVAIALBLE)
    }

    /** The playable and its queue; no playable for an unknown id; null when the catalog API is unreachable. */
    private fun find(mediaId: MediaServiceMediaId): Pair<Playable?, List<MediaServiceMediaId>>? = when (mediaId) {
        is MediaServiceMediaId.RadioId ->
            appContentRepository.getStationsWithIds(listOf(mediaId.radioId))[mediaId.radioId] to listOf(mediaId)
        is MediaServiceMediaId.PodcastEpisodeId ->
            PodcastsRepository.getEpisodesForPodcast(mediaId.podcastId, false)?.let { episodes ->
                episodes.find { it.objectId == mediaId.episodeId } to episodes.mapNotNull { MediaServiceMediaId.fromMediaId(it.mediaID) }
            }
        else -> null to emptyList()
    }

    private fun play(playable: Playable) {
        // Stopping first resets the player and drops the old song subscription and song metadata.
        stopPlayer()
        this.playable = playable
        // The first PLAYING callback for this item will run onStarted.
        started = false
        errorState = ErrorState.NONE
        setState(PlaybackStateCompat.STATE_BUFFERING)
        // Anything that is not a PodcastEpisode is taken as a Radio. Radios are passed as live, so
        // a cast switch carries no position for them.
        val url = if (playable is PodcastEpisode) playable.audioUrl else (playable as Radio).streamUrl
        player.play(url, playable.title, playable.getSubTitle(GetLastLocationAny()), playable.imageURL.orEmpty(), playable is Radio)
        if (playable is Radio) {
            // Song titles are watched only for radios. Results arrive on the main thread and
            // update musicMetadata.
            songInfo = RxIcyMetadataObservable.getObservable(player, playable.name)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSongInfo(it as MetadataResponse) }, { Timber.w(it as Throwable, "Song info") })
        }
    }

    private fun stopPlayer() {
        songInfo?.dispose()
        songInfo = null
        musicMetadata = null
        player.stop()
    }

    private fun onSongInfo(response: MetadataResponse) {
        val artist = response.artist
        val song = response.trackName
        // Both artist and track name are needed: artist A and song B give the line "A - B", and if
        // either is missing the song metadata is cleared.
        musicMetadata = if (artist != null && song != null) MusicMetadata(artist, song, response.artworkUrl, "$artist - $song") else null
        // Republishes the unchanged state so the new metadata reaches the session and the
        // notification.
        setState(state)
    }

    /** The first time a play starts: recents, usage, ad ratio statistics, analytics and the app's event. */
    private fun onStarted(playable: Playable) {
        started = true
        // An id that fromMediaId cannot parse is not added to recents.
        MediaServiceMediaId.fromMediaId(playable.mediaID)?.let { UserContentRepository().addRecent(it) }
        MyApplication.getInstance().appUsageTrackerModule.run {
            setLastHeardStation(playable)
            incrementRaterSuccessfulPlayCount()
        }
        CountInterstitialsAdsRatio.onPlaySuccess(PreferenceManager.getDefaultSharedPreferences(context))
        if (playable is Radio) {
            analytics.radioPlayStartSuccess()
            analytics.stationPlayed(playable.objectId)
        } else {
            analytics.podcastPlayStartSuccess()
        }
        EventsHelper.sendEvent(context, PLAYABLE_START_SUCCESS)
    }

    private val analytics get() = MyApplication.getInstance().analyticsManager

    private fun setState(state: Int) {
        this.state = state
        val playable = playable
        // Only episodes report a position; stations report PLAYBACK_POSITION_UNKNOWN.
        val playbackState = PlaybackStateCompat.Builder()
            .setActions(actions())
            .setState(state, if (playable is PodcastEpisode) player.getCurrentPosition() else PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
            .apply { if (state == PlaybackStateCompat.STATE_ERROR) setErrorMessage(errorState.toAndroid(), errorState.name) }
            .build()
        session.setPlaybackState(playbackState)
        val paused = state == PlaybackStateCompat.STATE_PAUSED
        if (playable != null) {
            // Episodes report durationSeconds × 1000, so 1800 s gives 1800000 ms; stations report
            // no duration.
            val durationMs = (playable as? PodcastEpisode)?.let { it.durationSeconds * 1000 }
            session.setMetadata(MediaMetadataUtils.toMetadata(context, playable, durationMs, musicMetadata))
            val info = MediaMetadataUtils.toDisplayInfo(playable, musicMetadata)
            if (PlaybackStateUtils.isLoadingOrPlaying(playbackState)) notifications.showForegroundNotification(playbackState, info)
            if (paused) notifications.showNonForegroundNotification(playbackState, info)
        }
        // Loading or playing shows the foreground notification and paused shows a non-foreground
        // one. Any other state (stopped, error, none) removes the notification, even when there is
        // no playable.
        if (!paused && !PlaybackStateUtils.isLoadingOrPlaying(playbackState)) notifications.destroyNotification()
    }

    private fun actions(): Long {
        // Play, pause and stop actions are always offered. Skip actions depend on the queue, so
        // every setState recomputes them.
        var actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or
            PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_PLAY_PAUSE or
            PlaybackStateCompat.ACTION_STOP
        if (queue.hasNext) actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
        if (queue.hasPrevious) actions = actions or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        return actions
    }

    // The player's events

    override fun onPrepared() = onPlayPauseChanged()

    /**
     * The end of buffering is handled like a play/pause change, which asks the player whether it
     * is actually playing.
     */
    override fun onBufferingChanged(isBuffering: Boolean) =
        if (isBuffering) setState(PlaybackStateCompat.STATE_BUFFERING) else onPlayPauseChanged()

    override fun onPlayPauseChanged() {
        val playable = playable ?: return
        // A callback with no current item is ignored; a player that is not playing counts as
        // paused.
        if (!player.isPlaying()) return setState(PlaybackStateCompat.STATE_PAUSED)
        setState(PlaybackStateCompat.STATE_PLAYING)
        // Only the first PLAYING for this item runs onStarted.
        if (!started) onStarted(playable)
    }

    override fun onCompletion() {
        // On completion, playback skips to the next item through a coroutine; the last item ends
        // in STOPPED.
        if (queue.hasNext) scope.launch { skipToNext() } else stop()
    }

    override fun onError(source: String, what: Int, extra: Int) {
        Timber.w("Player error from %s: %d/%d", source, what, extra)
        val playable = playable
        if (playable is Radio) analytics.radioPlayStartFailed(playable.objectId, false)
        if (playable is PodcastEpisode) analytics.podcastPlayStartFailed(playable.podcastId, false)
        MyApplication.getInstance().appUsageTrackerModule.raterReceivedStreamError()
        // Every player error ends in PLAYABLE_LOAD_ERROR through fail, which also stops the player
        // and invalidates pending lookups.
        fail(ErrorState.PLAYABLE_LOAD_ERROR)
    }

    /**
     * Republishes the same state so the session receives the position after the seek.
     */
    override fun onSeekComplete() = setState(state)

    companion object {
        const val PLAYABLE_START_SUCCESS = "com.garlano.mytuner.events.PLAYABLE_START_SUCCESS"
    }
}
