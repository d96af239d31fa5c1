/*
 * Fetches the active genres and exposes them as a LiveData of request states for the genre screen.
 * Construction triggers the first load, and loadGenres can be called again to retry. Each call
 * launches a separate job that posts Loading, then Success with items mapped to
 * SimpleItemWithCount or Failed with the error. Concurrent calls all post to the same LiveData.
 */
package com.tordato.countryradios.screens.world.bygenre

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.garlano.android.lifecycle.readOnly
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.model.GenreWithStationsCount
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.common.adapters.simple.SimpleItemWithCount

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class WorldPlayablesByGenreViewModel(
        private val repository: CountryContentRepository
) : ViewModel() {

    private val mutableGenres = MutableLiveData<AppAsyncRequest<List<SimpleItemWithCount>>>()
    val genres: LiveData<AppAsyncRequest<List<SimpleItemWithCount>>> = mutableGenres.readOnly

    init {
        loadGenres()
    }

    /**
     * Posts with postValue because the work runs on the IO dispatcher and not on the main thread.
     */
    fun loadGenres(): Job = viewModelScope.launch(Dispatchers.IO) {
        mutableGenres.postValue(AppAsyncRequest.Loading)
        try {
            val genres = repository.getActiveGenres()
                    .map { it.toUI() }

            // Skips posting once the scope is cancelled, so a cleared view model publishes nothing
            // further.
            if (!isActive) {
                return@launch
            }

            mutableGenres.postValue(AppAsyncRequest.Success(genres))
        } catch (exception: Throwable) {
            if (!isActive) {
                return@launch
            }

            mutableGenres.postValue(AppAsyncRequest.Failed(exception))
        }
    }

    class Factory(private val repository: CountryContentRepository) : ViewModelProvider.Factory {

        /**
         * Ignores modelClass and always builds this view model, hence the unchecked cast.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = WorldPlayablesByGenreViewModel(repository) as T

    }
}

/**
 * Maps each repository genre field for field onto the shared list item type.
 */
fun GenreWithStationsCount.toUI(): SimpleItemWithCount = SimpleItemWithCount(
        id = this.id,
        name = this.name,
        stationsCount = this.stationsCount
)
