package com.garlano.coreprovider.cast

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.common.images.WebImage
import timber.log.Timber

internal fun runOnMainThread(runnable: Runnable) {
    // A new main-looper Handler per call is enough here because nothing keeps or cancels the
    // posted runnable.
    Handler(Looper.getMainLooper()).post(runnable)
}

internal fun statusCodeToString(status: MediaStatus?): String? {
    if (status == null) {
        return null
    }

    // Returns "UNKNOWN" for any player state not listed, so new SDK states still log as text.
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

internal fun buildMediaInfo(info: GoogleCastMediaPlayer.DataSourceInfo, isLive: Boolean): MediaInfo {
    val md = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK)

    md.putString(MediaMetadata.KEY_TITLE, info.title)
    md.putString(MediaMetadata.KEY_ARTIST, info.subtitle)
    // Uri.parse does not validate, so a malformed image URL is passed to the receiver as is.
    md.addImage(WebImage(Uri.parse(info.imageUrl)))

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

internal fun buildMediaLoadOptions(autoplay: Boolean, playPosition: Long): MediaLoadOptions =
    MediaLoadOptions.Builder()
        .setAutoplay(autoplay)
        .apply {
            // A negative position means no start position, so the receiver picks its default, such
            // as the live edge.
            if (playPosition >= 0) {
                setPlayPosition(playPosition)
            }
        }
        .build()

private fun guessMimeTypeFromStream(streamUrl: String): String {
    // Query parameters are dropped so "a.m3u8?token=x" still ends in ".m3u8" and matches.
    val path = Uri.parse(streamUrl).buildUpon().clearQuery().toString()
    return when {
        path.endsWith(".mpd") -> "application/dash+xml"
        path.endsWith(".m3u8") -> "application/vnd.apple.mpegurl"
        // Matches Smooth Streaming paths such as ".ism", ".isml/manifest" or
        // ".ism/Manifest(format=...)"; only lowercase "manifest" matches.
        path.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?".toRegex()) ->
            // Smooth streaming
            "application/vnd.ms-sstr+xml"
        path.endsWith(".mp3") -> "audio/mp3"
        path.endsWith(".aac") -> "audio/mp4"
        else -> "audio/wav"
    }
}
