/*
 * Asks the repository once, off the main thread, whether it has stations grouped by region, and
 * exposes the answer as read-only LiveData. Loading starts at construction; until the background
 * call posts its result, the LiveData holds no value.
 */
package com.tordato.countryradios.screens.locals

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.readOnly
import com.garlano.ituner.repositories.CountryContentRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LocalsProxyViewModel(private val repository: CountryContentRepository): ViewModel() {

    private val mutableHasRegionsToShow = MutableLiveData<Boolean>()
    val hasRegionsToShow: LiveData<Boolean> = mutableHasRegionsToShow.readOnly

    init {
        loadCountRegions()
    }

    fun loadCountRegions() {
        // postValue is needed because this runs on the IO dispatcher; the job is cancelled when
        // the view model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            mutableHasRegionsToShow.postValue(repository.hasStationsByRegions())
        }
    }

    class Factory(val repository: CountryContentRepository): ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return LocalsProxyViewModel(repository) as T
        }
    }
}
