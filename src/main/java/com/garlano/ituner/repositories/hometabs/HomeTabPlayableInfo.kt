package com.garlano.ituner.repositories.hometabs

import com.garlano.mytuner.dataprovider.db.objects.Podcast

/** A playable that the server configures in a home tab. */
sealed class HomeTabPlayableInfo {
    /**
     * A station by its id alone; a podcast as the whole object the catalog API describes.
     */
    data class RadioData(val radioId: Long) : HomeTabPlayableInfo()
    data class PodcastData(val podcast: Podcast) : HomeTabPlayableInfo()
}
