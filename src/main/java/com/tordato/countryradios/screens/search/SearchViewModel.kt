/*
 * Runs searches on the IO dispatcher and publishes their state, keeps the player state so lists
 * can mark the playing item, and relays list taps as one-shot UI actions to whoever observes them.
 * Each new search cancels the job of the previous one. The two change methods re-emit the last
 * state so observers redraw with fresh favorites or layout.
 */
package com.tordato.countryradios.screens.search

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.readOnly
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.search.SearchRepositoryImpl
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Searches stations in the catalog and the country's podcasts by part of their name; shared by
 * the destinations of the search graph.
 */
class SearchViewModel(
    private val searchRepository: SearchRepositoryImpl,
    private val countryContentRepository: CountryContentRepository,
    private val favoritesUseCase: RecentFavoritesUseCase,
) : ViewModel() {
    /**
     * No initial value, so observers get nothing until the first search posts Loading.
     */
    private val mutableSearchState = MutableLiveData<AppAsyncRequest<SearchResultResolved>>()
    val searchState: LiveData<AppAsyncRequest<SearchResultResolved>> = mutableSearchState.readOnly

    /**
     * Exposed as plain LiveData, but held as UiActions so each action is delivered once.
     */
    private val mutableUiActions = UiActions()
    val searchUiActions: LiveData<SearchUiActions> = mutableUiActions

    private val mutablePlayerState = MutableLiveData<Pair<Boolean, MediaServiceMediaId?>>()
    val playerState: LiveData<Pair<Boolean, MediaServiceMediaId?>> = mutablePlayerState.readOnly

    /**
     * Set before the search runs, so a repeated query is skipped even if its search failed, unless
     * force is passed.
     */
    private var lastQuery: String? = null
    private var searchJob: Job? = null

    /** Searches again only for a new query, unless [force]. */
    fun search(query: String, force: Boolean) {
        if (!force && query == lastQuery) return
        lastQuery = query
        // Only one job is kept in searchJob; the previous one is cancelled before the next starts.
        searchJob?.cancel()
        searchJob = viewModelScope.launch(Dispatchers.IO) {
            // postValue, because this block runs on an IO thread where setValue would throw.
            mutableSearchState.postValue(AppAsyncRequest.Loading)
            try {
                val stations = searchRepository.searchStations(query)
                // Podcasts are filtered here, case-insensitively with the trimmed query: "rock "
                // matches "Classic ROCK Hits". The stations call gets the query untrimmed.
                val podcasts = countryContentRepository.getPodcasts().filter { it.name.contains(query.trim(), ignoreCase = true) }
                mutableSearchState.postValue(AppAsyncRequest.Success(SearchResultResolved(query, stations, podcasts)))
            } catch (e: Exception) {
                mutableSearchState.postValue(AppAsyncRequest.Failed(e))
            }
        }
    }

    fun showMoreResults(contentType: Int) {
        // setValue must run on the main thread, where these click handlers call it.
        mutableUiActions.value = SearchUiActions.ShowMoreResults(contentType)
    }

    fun selectItem(item: Any) {
        mutableUiActions.value = SearchUiActions.SelectedListItem(item)
    }

    fun toggleFavorite(item: UserSelectable) {
        // Runs on the calling thread; the shown results are redrawn only when
        // userSelectableChanged is called.
        favoritesUseCase.toggleFavoriteSync(item)
    }

    /** Favorites or the list/grid choice changed: the results are shown again. */
    fun userSelectableChanged() {
        // Setting the same value makes observers receive it again; before any search this sends
        // null, which SearchResultFragment's Success check ignores.
        mutableSearchState.value = mutableSearchState.value
    }

    fun listPresentationTypeChanged() {
        mutableSearchState.value = mutableSearchState.value
    }

    fun playerStateChanged(isPlaying: Boolean, current: MediaServiceMediaId?) {
        // Kept as a pair that SearchResultFragment destructures into the playing flag and media
        // id.
        mutablePlayerState.value = isPlaying to current
    }

    /**
     * The query is kept with its results, so a state shows which search produced it.
     */
    data class SearchResultResolved(val query: String, val stations: List<Radio>, val podcasts: List<Podcast>)

    /** Delivers each action once, so an observer that comes back does not repeat it. */
    private class UiActions : MutableLiveData<SearchUiActions>() {
        /**
         * One flag for all observers: the first active observer to receive an action clears it, so
         * any other observer at that moment gets nothing.
         */
        private var pending = false

        override fun observe(owner: LifecycleOwner, observer: Observer<in SearchUiActions>) {
            // When an observer starts, LiveData replays the last value; the flag is already false
            // then, so the replay is dropped.
            super.observe(owner) { action ->
                if (pending) {
                    pending = false
                    observer.onChanged(action)
                }
            }
        }

        override fun setValue(value: SearchUiActions?) {
            // Raised before dispatch so the wrapped observers see it during super.setValue.
            pending = true
            super.setValue(value)
        }
    }
}
