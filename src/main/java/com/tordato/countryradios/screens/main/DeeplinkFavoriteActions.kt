package com.tordato.countryradios.screens.main

import android.view.View
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

/** "Yes" of the snackbar that offers to add a deep-linked station to the favorites. */
fun confirmRadioFavorite(activity: MainActivity, info: RadioDeeplinkInfo) = View.OnClickListener {
    // Nothing happens when the catalog has no station with that id.
    Radio.getAllForIds(MyApplication.getInstance().daoSession, listOf(info.id))[info.id]?.let { addFavorite(it) }
}

/** "No": the snackbar closes and nothing changes. */
val deepLinkRadioDismissAction = View.OnClickListener { }

/** "Yes" of the snackbar that offers to add a deep-linked podcast to the favorites. */
fun confirmPodcastFavorite(activity: MainActivity, info: PodcastDeeplinkInfo) = View.OnClickListener {
    // A link whose podcast was not found adds nothing.
    info.podcast?.let { addFavorite(it) }
}

val podcastDeeplinkDismissAction = View.OnClickListener { }

private fun addFavorite(item: UserSelectable) {
    // Only adds: toggling an item that is already a favorite would remove it.
    if (UserContentRepository().isFavorite(item)) return
    RecentFavoritesUseCase(UserContentRepository(), PodcastsRepository, MyApplication.getInstance().analyticsManager)
        .toggleFavoriteSync(item)
}
