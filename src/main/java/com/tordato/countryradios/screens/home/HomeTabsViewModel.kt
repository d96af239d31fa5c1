/*
 * Loads the home tab list once at construction and again on each loadTabs call, publishing
 * Loading, then either Success with the repository's tabs or Failed with the thrown exception,
 * through a read-only LiveData. The repository call runs on the IO dispatcher, while the LiveData
 * writes stay on the viewModelScope's main dispatcher, so value is set directly rather than
 * posted. Factory builds the view model with the filter flag and repository that a
 * ViewModelProvider needs.
 */
package com.tordato.countryradios.screens.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.readOnly
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The home tabs that the server configures; without the user's own ones (favorites, recents) if [filterUserEntityTabs]. */
class HomeTabsViewModel(
    private val filterUserEntityTabs: Boolean,
    private val homeTabsRepository: HomeTabsRepository,
) : ViewModel() {
    private val mutableRemoteTabs = MutableLiveData<AppAsyncRequest<List<HomeTabsRepository.Tab>>>()
    val remoteTabs: LiveData<AppAsyncRequest<List<HomeTabsRepository.Tab>>> = mutableRemoteTabs.readOnly

    init {
        loadTabs()
    }

    fun loadTabs() = viewModelScope.launch {
        mutableRemoteTabs.value = AppAsyncRequest.Loading
        mutableRemoteTabs.value = try {
            val tabs = withContext(Dispatchers.IO) { homeTabsRepository.getTabs() }
            // With filterUserEntityTabs false, every tab passes. With it true, a tab is dropped
            // when HomeTabItemType.isUserEntity matches its type, which is true only for FAVORITES
            // and RECENTS.
            AppAsyncRequest.Success(tabs.filterNot { filterUserEntityTabs && HomeTabItemType.isUserEntity(it.type) })
        } catch (e: Exception) {
            AppAsyncRequest.Failed(e)
        }
    }

    class Factory(
        private val filterUserEntityTabs: Boolean,
        private val homeTabsRepository: HomeTabsRepository,
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked: whatever modelClass asks for, a HomeTabsViewModel is returned.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            HomeTabsViewModel(filterUserEntityTabs, homeTabsRepository) as T
    }
}
