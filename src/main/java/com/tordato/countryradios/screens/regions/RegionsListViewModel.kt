/*
 * Loads the country's regions once, when the view model is created, and publishes the outcome as
 * an AppAsyncRequest that starts at Loading.
 */
package com.tordato.countryradios.screens.regions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.readOnly
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.model.RegionData
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The regions of the user's country with their number of stations. */
class RegionsListViewModel : ViewModel() {
    /**
     * Starts at Loading, so an observer sees a state even before the load ends.
     */
    private val mutableRegionsList = MutableLiveData<AppAsyncRequest<List<RegionData>>>(AppAsyncRequest.Loading)
    val regionsList: LiveData<AppAsyncRequest<List<RegionData>>> = mutableRegionsList.readOnly

    init {
        // viewModelScope runs on the main dispatcher and is cancelled when the model is cleared;
        // only the repository read moves to IO, so assigning value here is on the main thread.
        viewModelScope.launch {
            mutableRegionsList.value = try {
                AppAsyncRequest.Success(withContext(Dispatchers.IO) { CountryContentRepository(GetLastLocationAny).getStationRegions() })
            } catch (e: Exception) {
                // Any Exception becomes Failed with the exception; nothing retries the load.
                AppAsyncRequest.Failed(e)
            }
        }
    }
}
