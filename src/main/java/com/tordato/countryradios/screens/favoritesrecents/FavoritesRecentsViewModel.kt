/*
 * Holds the two lists of the favorites screen, the player state and the list form for the child
 * list fragments. reloadAllData refreshes the form and then loads both lists in parallel
 * coroutines. Player state comes in through playerStateChanged from whatever follows the player.
 */
package com.tordato.countryradios.screens.favoritesrecents

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.common.usecases.listingtype.GetListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The favorites and the recently played items of the favorites screen, with what its lists show of the player and the list form. */
class FavoritesRecentsViewModel : ViewModel() {
    /**
     * One use case serves both lists.
     */
    private val useCase = RecentFavoritesUseCase(UserContentRepository(), PodcastsRepository, MyApplication.getInstance().analyticsManager)
    val favorites = MutableLiveData<AppAsyncRequest<List<Any>>>()
    val recents = MutableLiveData<AppAsyncRequest<List<Any>>>()
    val playerState = MutableLiveData<Pair<Boolean, MediaServiceMediaId?>>()
    val isGrid = MutableLiveData<Boolean>()

    /**
     * The form is set synchronously, while the two loads finish independently, in either order.
     */
    fun reloadAllData() {
        listPresentationTypeChanged()
        load(favorites) { useCase.getFavorites() }
        load(recents) { useCase.getRecents() }
    }

    /**
     * No Loading value is posted, so the old list stays until the result arrives; reading runs on
     * Dispatchers.IO and any Exception becomes Failed.
     */
    private fun load(list: MutableLiveData<AppAsyncRequest<List<Any>>>, read: () -> List<Any>) = viewModelScope.launch {
        list.value = try {
            AppAsyncRequest.Success(withContext(Dispatchers.IO) { read() })
        } catch (e: Exception) {
            AppAsyncRequest.Failed(e)
        }
    }

    fun playerStateChanged(isPlaying: Boolean, current: MediaServiceMediaId?) {
        // Stored as a pair so one observer gets both values together.
        playerState.value = isPlaying to current
    }

    /**
     * Any change to favorites or recents reloads both lists and the form.
     */
    fun userSelectableChanged() = reloadAllData()

    fun listPresentationTypeChanged() {
        isGrid.value = GetListingTypeUseCase(MyApplication.getInstance()) == ListingType.GRID
    }
}
