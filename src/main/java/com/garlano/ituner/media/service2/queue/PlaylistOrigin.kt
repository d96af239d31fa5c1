/*
 * Names where a playback list came from; region and podcast origins carry that region's or
 * podcast's id, and the rest are single objects.
 */
package com.garlano.ituner.media.service2.queue

sealed interface PlaylistOrigin {
    data object None : PlaylistOrigin
    data object TopStations : PlaylistOrigin
    data object FavoriteStations : PlaylistOrigin
    data object RecentStations : PlaylistOrigin
    data object NearMeStations : PlaylistOrigin
    data class RegionStations(val regionId: Long) : PlaylistOrigin
    data class Podcast(val podcastId: Long) : PlaylistOrigin
}
