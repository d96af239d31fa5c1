/*
 * Loads the playable items shown in one home tab and publishes them as LiveData in a Loading,
 * Success or Failed state. Construction starts a load, and each load first records the stored
 * server sync timestamp and then picks a source by tab type: recents, favorites, nearby stations,
 * top stations or the tab's own configured playables. On screen start, a stored timestamp newer
 * than the recorded one triggers a reload, so the list follows later syncs. The nested factory
 * passes the tab type and repositories to new instances.
 */
package com.tordato.countryradios.screens.home.tabitem

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.garlano.android.lifecycle.readOnly
import com.garlano.ituner.MyApplication
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.repositories.AppContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTabPlayableInfo
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Setting
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class HomeTabItemViewModel(
    private val tabType: String,
    private val homeTabsRepository: HomeTabsRepository,
    private val contentRepository: AppContentRepository,
    private val favoritesUseCase: RecentFavoritesUseCase,
) : ViewModel() {

    private val mutableItems = MutableLiveData<AppAsyncRequest<List<Any>>>()
    val items: LiveData<AppAsyncRequest<List<Any>>> = mutableItems.readOnly

    /**
     * Server timestamp recorded by the most recent load; it stays -1 until the first load reads
     * it.
     */
    private var databaseServerTimestamp: Long = -1

    init {
        loadItems()
    }

    fun onScreenStarted() = viewModelScope.launch {
        // -1 means no load has yet read the timestamp, so there is nothing to compare against. A
        // missing setting reads as zero, so a later sync's timestamp is newer.
        if (databaseServerTimestamp == -1L) return@launch
        // Skips while a load runs. This also holds after onCountryChanged, which sets Loading
        // without starting a load.
        if (mutableItems.value is AppAsyncRequest.Loading) return@launch
        val previousTimestamp = databaseServerTimestamp
        if (getDatabaseServerTimestamp() > previousTimestamp) {
            loadItems()
        }
    }

    fun onCountryChanged() {
        // Only marks the list as loading, and the list stays Loading until loadItems runs.
        mutableItems.value = AppAsyncRequest.Loading
    }

    fun loadItems() = viewModelScope.launch {
        mutableItems.value = AppAsyncRequest.Loading
        try {
            // The timestamp is recorded before the items are read. A sync that finishes during the
            // load then stores a newer value, and the next onScreenStarted reloads.
            databaseServerTimestamp = getDatabaseServerTimestamp()
            val items = loadItemsInternal(tabType)
            mutableItems.value = AppAsyncRequest.Success(items)
        } catch (e: Throwable) {
            mutableItems.value = AppAsyncRequest.Failed(e)
        }
    }

    fun toggleFavorite(item: UserSelectable) = viewModelScope.launch {
        // True means the item is now a favorite, and only then is the goal event sent.
        val becomeFavorite = favoritesUseCase.toggleFavoriteSync(item)
        if (becomeFavorite) {
            CountryRadiosApplication.instance.facebookGoalEvents.addedRadioToFavorites()
        }
    }

    private suspend fun getDatabaseServerTimestamp(): Long = withContext(Dispatchers.IO) {
        // Reads the database session on the IO dispatcher.
        Setting.getLongSetting(MyApplication.getInstance().daoSession, APISyncService.SERVER_TIMESTAMP, 0L)
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun loadItemsInternal(tab: String) = withContext(Dispatchers.IO) {
        // A tab with no record gives an empty list whatever its type. For example, Favorites with
        // no tab record yields no items.
        val homeTabItems = homeTabsRepository.getTabWithType(tab)
        if (homeTabItems == null) {
            Timber.d("Tab not found: $tab")
            emptyList()
        } else {
            when (tab) {
                HomeTabItemType.Recents.type ->
                    favoritesUseCase.myFavoritesAndLastListenedForTile().take(1000)
                HomeTabItemType.Favorites.type -> favoritesUseCase.getFavorites()
                HomeTabItemType.NearMe.type -> contentRepository.getNearMeStations(1000)
                // Country and regional top tabs both get the same top-station list.
                HomeTabItemType.CountryTop.type, HomeTabItemType.RegionalTop.type -> loadPopularRadiosFromMytuner()
                // Popular prefers the tab's configured items and falls back to top stations only
                // when those yield none.
                HomeTabItemType.Popular.type ->
                    loadPopularRadios()
                else ->
                    loadCustomPlayables()
            }
        }
    }

    private suspend fun loadPopularRadios(): List<Any> = coroutineScope {
        val playables = loadCustomPlayables()
        ensureActive()
        playables.ifEmpty {
            loadPopularRadiosFromMytuner()
        }
    }

    /**
     * Duplicates are removed after the cap of 1000, so the result can be shorter than 1000.
     */
    private fun loadPopularRadiosFromMytuner() =
        contentRepository.getTopStations(1000).distinct()

    private suspend fun loadCustomPlayables(): List<Any> = coroutineScope {
        val homeTab = homeTabsRepository.getTabWithType(tabType)
        if (homeTab == null) {
            Timber.d("Tab not found: $tabType")
            emptyList()
        } else {
            // Keeps at most the first 1000 configured entries, in tab order.
            val includedPlayables = homeTab.items.take(1000)
            if (includedPlayables.isEmpty()) {
                emptyList()
            } else {
                // Radio ids are gathered so all stations come from one lookup, while podcasts are
                // built straight from the tab data.
                val radioIds = includedPlayables.filterIsInstance<HomeTabPlayableInfo.RadioData>().map { it.radioId }

                ensureActive()

                val radioMap = contentRepository.getStationsWithIds(radioIds)

                val playables = mutableListOf<Any>()
                // Radios whose id is missing from radioMap are dropped, so the output can be
                // shorter than the tab's entries.
                for (playable in includedPlayables) {
                    when (playable) {
                        is HomeTabPlayableInfo.RadioData -> radioMap[playable.radioId]?.let { playables.add(it) }
                        is HomeTabPlayableInfo.PodcastData -> with(playable) {
                            playables.add(
                                Podcast(
                                    podcast.id,
                                    podcast.name,
                                    null,
                                    podcast.artistName,
                                    podcast.artworkUrl
                                )
                            )
                        }
                    }
                    // Check for cancellation periodically while building the list
                    if (playables.size % 50 == 0) {
                        // The size only grows when an item is added, so a skipped radio repeats
                        // the check. For example, a missing first radio leaves the size at 0, and
                        // 0 % 50 == 0 triggers it.
                        ensureActive()
                    }
                }
                ensureActive()
                playables
            }
        }
    }

    class Factory(
        private val tabType: String,
        private val homeTabsRepository: HomeTabsRepository,
        private val contentRepository: AppContentRepository,
        private val favoritesUseCase: RecentFavoritesUseCase,
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is ignored, and a HomeTabItemViewModel cast to T is returned.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return HomeTabItemViewModel(
                tabType = tabType,
                homeTabsRepository = homeTabsRepository,
                contentRepository = contentRepository,
                favoritesUseCase = favoritesUseCase,
            ) as T
        }
    }

}
