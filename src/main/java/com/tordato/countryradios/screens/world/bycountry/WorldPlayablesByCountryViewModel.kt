/*
 * Loads the countries that have stations and exposes them to the screen as a LiveData of request
 * states. Loading starts once at construction and can be restarted by calling loadCountries again.
 * Each run posts Loading, then either Success with items mapped to SimpleItemWithCount or Failed
 * with the thrown error. Factory supplies the repository, because the view model needs a
 * constructor argument.
 */
package com.tordato.countryradios.screens.world.bycountry

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.garlano.android.lifecycle.readOnly
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.model.CountryWithStationsCount
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.common.adapters.simple.SimpleItemWithCount

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class WorldPlayablesByCountryViewModel(
        private val repository: CountryContentRepository
) : ViewModel() {

    private val mutableCountries = MutableLiveData<AppAsyncRequest<List<SimpleItemWithCount>>>()
    val countries: LiveData<AppAsyncRequest<List<SimpleItemWithCount>>> = mutableCountries.readOnly

    init {
        loadCountries()
    }

    /**
     * Runs on the IO dispatcher, so states go out through postValue, which delivers them on the
     * main thread. Quick successive posts may reach observers as only the last one.
     */
    fun loadCountries(): Job = viewModelScope.launch(Dispatchers.IO) {
        mutableCountries.postValue(AppAsyncRequest.Loading)
        try {
            val countries = repository.getWorldCountriesWithStations()
                    .map { it.toUI() }

            // If the scope was cancelled, for example because the view model was cleared, the
            // result is dropped instead of posted.
            if (!isActive) {
                return@launch
            }

            mutableCountries.postValue(AppAsyncRequest.Success(countries))
        } catch (exception: Throwable) {
            if (!isActive) {
                return@launch
            }

            mutableCountries.postValue(AppAsyncRequest.Failed(exception))
        }
    }

    class Factory(private val repository: CountryContentRepository) : ViewModelProvider.Factory {

        /**
         * The cast is unchecked: create returns this view model whatever class is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = WorldPlayablesByCountryViewModel(repository) as T

    }
}

/**
 * Copies id, name and station count one to one into the adapter's item type.
 */
fun CountryWithStationsCount.toUI(): SimpleItemWithCount = SimpleItemWithCount(
        id = this.id,
        name = this.name,
        stationsCount = this.stationsCount
)
