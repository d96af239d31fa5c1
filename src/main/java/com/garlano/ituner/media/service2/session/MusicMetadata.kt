package com.garlano.ituner.media.service2.session

/** The song that plays on a station, as the song lookup knows it; [displayString] is its one-line form. */
data class MusicMetadata(
    val artist: String,
    val song: String,
    val albumCoverUrl: String?,
    val displayString: String?
)
