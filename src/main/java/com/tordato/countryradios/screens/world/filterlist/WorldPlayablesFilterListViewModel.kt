/*
 * Loads world radio stations filtered by country and genre and publishes the outcome as read-only
 * LiveData holding Loading, Success or Failed. loadItems runs the repository query on the IO
 * dispatcher inside viewModelScope, so clearing the ViewModel cancels the work.
 */
package com.tordato.countryradios.screens.world.filterlist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.readOnly
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class WorldPlayablesFilterListViewModel(private val repository: CountryContentRepository,
                                     private val favoritesUseCase: RecentFavoritesUseCase
) : ViewModel() {
  private val mutableRadios: MutableLiveData<AppAsyncRequest<List<Radio>>> = MutableLiveData()
  val radios: LiveData<AppAsyncRequest<List<Radio>>> = mutableRadios.readOnly

  /**
   * Each call launches a new coroutine and does not cancel earlier ones; the returned Job lets the
   * caller do that.
   */
  fun loadItems(genreId: Long?, countryId: Long?): Job = viewModelScope.launch(Dispatchers.IO) {
    // postValue is required off the main thread, and LiveData delivers only the latest pending
    // value, so a fast result can replace Loading before observers see it.
    mutableRadios.postValue(AppAsyncRequest.Loading)
    try {
      val radios = repository.getWorldStationsWithFilters(countryId, genreId)
      if (isActive) mutableRadios.postValue(AppAsyncRequest.Success(radios))
    } catch (exception: Throwable) {
      // A cancellation thrown during the query also lands here, but isActive is false by then, so
      // no Failed state is posted for it.
      if (isActive) mutableRadios.postValue(AppAsyncRequest.Failed(exception))
    }
  }

  /**
   * favoritesUseCase is passed through; the ViewModel does not use it.
   */
  class Factory(private val repository: CountryContentRepository, private val favoritesUseCase: RecentFavoritesUseCase) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>) =
      (WorldPlayablesFilterListViewModel(repository, favoritesUseCase) as T)
  }
}
