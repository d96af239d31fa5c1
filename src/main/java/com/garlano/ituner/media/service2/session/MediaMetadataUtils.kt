/*
 * Converts between app playables and MediaMetadataCompat, writing each playable's fields under
 * private extra keys and under the standard media, music and display keys, then reading them back.
 * The toMetadata overloads are the writers. fromMetadataToPlayable reads the extras and music keys
 * into a MediaServicePlayable, and fromMetadataToDisplayInfo reads the display keys into a
 * MediaServiceDisplayPlayable, so the keys each reader needs are the ones the builder overload
 * writes. Every read parses the media id string through MediaServiceMediaId. Display subtitle and
 * artwork prefer the music metadata and fall back to the playable's own values.
 */
package com.garlano.ituner.media.service2.session

import android.content.Context
import android.support.v4.media.MediaMetadataCompat

import com.garlano.ituner.media.service2.session.mapping.MediaServiceDisplayPlayable
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.media.service2.session.mapping.MediaServicePlayable
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio

object MediaMetadataUtils {
    /**
     * These extra keys hold the playable's own title, subtitle, icon and seekability, kept apart
     * from the display keys that music metadata may override.
     */
    private const val EXTRA_PLAYABLE_TITLE = "tordato.media.metadata.PLAYABLE_TITLE"

    private const val EXTRA_PLAYABLE_SUBTITLE = "tordato.media.metadata.PLAYABLE_SUBTITLE"

    private const val EXTRA_PLAYABLE_ICON_URI = "tordato.media.metadata.PLAYABLE_ICON_URI"

    private const val EXTRA_PLAYABLE_IS_SEEKABLE = "tordato.media.metadata.PLAYABLE_IS_SEEKABLE"

    /**
     * Returns null when the metadata or its media id is null, or when the id string does not parse
     * as a radio or podcast episode id.
     */
    @JvmStatic
    fun fromMetadataToId(metadata: MediaMetadataCompat?): MediaServiceMediaId? {
        return MediaServiceMediaId.fromMediaId(metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
    }

    @JvmStatic
    fun fromMetadataToPlayable(metadata: MediaMetadataCompat?): MediaServicePlayable? {
        if (metadata == null) {
            return null
        }

        // Metadata cleared by the null-playable branch of toMetadata has no media id, so it
        // returns here and never reaches the non-null assertions below.
        val mediaId = fromMetadataToId(metadata)
        if (mediaId == null) {
            return null
        }

        // Once a valid media id is present, the three extras must be present too, or the assertion
        // throws NullPointerException. A missing long reads as 0, so a missing seekable flag
        // counts as not seekable.
        val title = metadata.getString(EXTRA_PLAYABLE_TITLE)!!
        val subtitle = metadata.getString(EXTRA_PLAYABLE_SUBTITLE)!!
        val iconUri = metadata.getString(EXTRA_PLAYABLE_ICON_URI)!!
        val isSeekable = metadata.getLong(EXTRA_PLAYABLE_IS_SEEKABLE) != 0L
        val duration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
        val song = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
        val artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
        val artworkUrl = metadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI)
        // Music metadata is rebuilt only when song, artist and art URI are all present; a track
        // with song and artist but no cover gives null.
        val musicMetadata =
            if (song != null && artist != null && artworkUrl != null) {
                MusicMetadata(
                    artist = artist,
                    song = song,
                    albumCoverUrl = artworkUrl,
                    null
                )
            } else {
                null
            }

        return MediaServicePlayable(
            mediaId = mediaId,
            title = title,
            subtitle = subtitle,
            artworkUrl = iconUri,
            isSeekable = isSeekable,
            durationMs = duration,
            metadata = musicMetadata
        )
    }

    @JvmStatic
    fun fromMetadataToDisplayInfo(metadata: MediaMetadataCompat?): MediaServiceDisplayPlayable? {
        if (metadata == null) {
            return null
        }

        // Unlike fromMetadataToPlayable, a missing or unparseable media id throws here instead of
        // returning null, and so does any missing display key.
        val mediaId = fromMetadataToId(metadata)!!
        val title = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)!!
        val subtitle = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)!!
        val iconUri = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI)!!

        return MediaServiceDisplayPlayable(
            mediaId = mediaId,
            title = title,
            subtitle = subtitle,
            artworkUrl = iconUri
        )
    }

    /**
     * Fills the given builder and returns it for chaining, writing the same set of keys on both
     * branches, so the result never depends on what a reused builder held before.
     */
    @JvmStatic
    fun toMetadata(
        context: Context,
        builder: MediaMetadataCompat.Builder,
        playable: Playable?,
        durationInMillis: Long? = null,
        musicMetadata: MusicMetadata? = null
    ): MediaMetadataCompat.Builder {
        // A null playable writes null or 0 to every key the other branch sets, clearing the
        // builder instead of leaving the previous item's values in it.
        if (playable == null) {
            return builder
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, null)
                .putText(EXTRA_PLAYABLE_TITLE, null)
                .putText(EXTRA_PLAYABLE_SUBTITLE, null)
                .putString(EXTRA_PLAYABLE_ICON_URI, null)
                .putLong(EXTRA_PLAYABLE_IS_SEEKABLE, 0L)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0L)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, null)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, null)
                .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, null)
                .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, null)
                .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, null)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, null)
        }

        // Radios are live streams, so their duration is always unknown (-9223372036854775807)
        val duration = if (playable is Radio) {
            -9223372036854775807L
        } else {
            // A non-radio playable with no known duration gets the same unknown value as a radio
            // rather than 0.
            durationInMillis ?: -9223372036854775807L
        }

        // The location from GetLastLocationAny() is passed into getSubTitle, which builds the
        // playable's subtitle.
        val userLocation = GetLastLocationAny()
        val displayTitle = playable.title
        val displaySubtitle = playable.getSubTitle(userLocation)
        val displayArtworkUrl = playable.imageURL
        val metadataSong = musicMetadata?.song
        val metadataArtist = musicMetadata?.artist
        val metadataArtworkUrl = musicMetadata?.albumCoverUrl
        // Blank counts as absent here: a displayString of "  " falls back to the playable's
        // subtitle, and a blank cover URL falls back to its image URL. The extra keys keep the
        // playable's own values either way.
        val metadataDisplaySubtitle =
            if (!musicMetadata?.displayString.isNullOrBlank()) {
                musicMetadata?.displayString
            } else {
                displaySubtitle
            }
        val metadataDisplayArtworkUrl =
            if (!musicMetadata?.albumCoverUrl.isNullOrBlank()) {
                musicMetadata?.albumCoverUrl
            } else {
                displayArtworkUrl
            }

        // Only podcast episodes are marked seekable. The playable's title goes both to the extra
        // title and to the display title, while the display subtitle and icon take the
        // music-metadata overrides.
        return builder
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, playable.mediaID)
            .putText(EXTRA_PLAYABLE_TITLE, displayTitle)
            .putText(EXTRA_PLAYABLE_SUBTITLE, displaySubtitle)
            .putString(EXTRA_PLAYABLE_ICON_URI, displayArtworkUrl)
            .putLong(EXTRA_PLAYABLE_IS_SEEKABLE, if (playable is PodcastEpisode) 1L else 0L)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
            // Metadata
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, metadataSong)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, metadataArtist)
            .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, metadataArtworkUrl)
            // Display
            .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, displayTitle)
            .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, metadataDisplaySubtitle)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, metadataDisplayArtworkUrl)
    }

    @JvmStatic
    fun toMetadata(
        context: Context,
        playable: Playable?,
        durationInMillis: Long? = null,
        musicMetadata: MusicMetadata? = null
    ): MediaMetadataCompat? {
        // A null playable gives null here, unlike the builder overload, which clears the keys and
        // returns the builder.
        if (playable == null) {
            return null
        }

        // A fresh builder on each call, so no values carry over from an earlier item.
        val builder = MediaMetadataCompat.Builder()
        toMetadata(
            context = context,
            builder = builder,
            playable = playable,
            durationInMillis = durationInMillis,
            musicMetadata = musicMetadata
        )

        return builder.build()
    }

    /**
     * Builds the display info, falling back to the playable's own subtitle and artwork
     * when the music metadata doesn't provide them
     */
    @JvmStatic
    fun toDisplayInfo(
        playable: Playable,
        musicMetadata: MusicMetadata?
    ): MediaServiceDisplayPlayable {
        // Only null or empty counts as absent here, so a blank displayString such as "  " is shown
        // as it is, while toMetadata treats blank as absent.
        var subtitle = musicMetadata?.displayString

        if (subtitle.isNullOrEmpty()) {
            subtitle = playable.getSubTitle(GetLastLocationAny())
        }

        // The cover URL is used whenever it is non-null, even if empty. The playable's media id
        // must parse, or the assertion throws.
        return MediaServiceDisplayPlayable(
            MediaServiceMediaId.fromMediaId(playable.mediaID)!!,
            playable.title,
            subtitle,
            musicMetadata?.albumCoverUrl ?: playable.imageURL
        )
    }
}
