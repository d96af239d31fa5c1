package com.tordato.countryradios.screens.main

import android.view.View

/** "Yes" of the snackbar that offers to add a deep-linked station to the favorites. */
fun confirmRadioFavorite(activity: MainActivity, info: RadioDeeplinkInfo) = View.OnClickListener {
    FavoritesAccess.addRadio(info.id)
}

/** "No": the snackbar closes and nothing changes. */
val deepLinkRadioDismissAction = View.OnClickListener { }

/** "Yes" of the snackbar that offers to add a deep-linked podcast to the favorites. */
fun confirmPodcastFavorite(activity: MainActivity, info: PodcastDeeplinkInfo) = View.OnClickListener {
    info.podcast?.let { FavoritesAccess.addPodcast(it) }
}

val podcastDeeplinkDismissAction = View.OnClickListener { }

internal object FavoritesAccess {
    fun isFavorite(item: Any): Boolean = false
    fun addRadio(id: Long) {}
    fun addPodcast(podcast: com.garlano.mytuner.dataprovider.db.objects.Podcast) {}
}
