/*
 * Holds the world-only station list for a screen as an async request state, and lets the user
 * toggle favourites. Loading starts in init and can be run again through loadItems. On the IO
 * dispatcher it posts Loading, then either Success with the repository's list or Failed when the
 * list is null or the call throws. The UI observes items, a read-only view of the same LiveData.
 * The Factory passes both dependencies in, because the ViewModel has constructor arguments.
 */
package com.tordato.countryradios.screens.world

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.readOnly
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class WorldPlayablesViewModel(
    private val repository: CountryContentRepository,
    private val favoritesUseCase: RecentFavoritesUseCase
) : ViewModel() {

    // #################################################
    // ------------ Live data
    // #################################################

    private val mutableItems = MutableLiveData<AppAsyncRequest<List<Radio>>>()

    // #################################################
    // ------------ Methods
    // #################################################

    init {
        // mutableItems is declared above this block, so it is already set when the launched job
        // posts to it.
        loadItems()
    }

    val items: LiveData<AppAsyncRequest<List<Radio>>> = mutableItems.readOnly

    fun loadItems(): Job = viewModelScope.launch(Dispatchers.IO) {
        // postValue is needed off the main thread. If several values are posted before the main
        // thread runs, observers get only the latest one.
        mutableItems.postValue(AppAsyncRequest.Loading)
        try {
            val worldStations = repository.getWorldOnlyStations()

            if (worldStations != null)
                mutableItems.postValue(AppAsyncRequest.Success(worldStations))
            else
                mutableItems.postValue(AppAsyncRequest.Failed("World stations returned null"))
        } catch (e: Throwable) {
            // Any throwable from the repository becomes a Failed state carrying the exception, so
            // the job does not crash.
            mutableItems.postValue(AppAsyncRequest.Failed(e))
        }
    }

    fun toggleFavorite(item: UserSelectable) {
        // Runs synchronously on the caller's thread. The added-to-favorites goal event is sent
        // only when toggleFavoriteSync returns true.
        if (favoritesUseCase.toggleFavoriteSync(item)) {
            CountryRadiosApplication.instance.facebookGoalEvents.addedRadioToFavorites()
        }
    }

    // #################################################
    // ------------ Other
    // #################################################

    class Factory(
        private val repository: CountryContentRepository,
        private val favoritesUseCase: RecentFavoritesUseCase
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked: this always returns a WorldPlayablesViewModel, whatever
         * modelClass asks for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return WorldPlayablesViewModel(repository, favoritesUseCase) as T
        }
    }
}
