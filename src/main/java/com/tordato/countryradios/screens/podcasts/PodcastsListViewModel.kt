/*
 * Loads the default country's podcasts once at construction and again on each loadData call. The
 * whole load runs on the IO dispatcher and posts Loading, then one final state. A null from the
 * repository becomes REQUEST_FAILED, a SQLException becomes DATABASE_CRASH, and any other
 * exception becomes UNKNOWN.
 */
package com.tordato.countryradios.screens.podcasts

import android.database.SQLException
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.readOnly
import com.garlano.ituner.preference.Preferences
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The podcasts of the user's country, read from the catalog. */
class PodcastsListViewModel : ViewModel() {
    private val mutablePodcasts = MutableLiveData<GetPodcastsState>()
    val podcasts: LiveData<GetPodcastsState> = mutablePodcasts.readOnly

    init {
        loadData()
    }

    fun loadData() = viewModelScope.launch(Dispatchers.IO) {
        // postValue is needed off the main thread. Posted values reach observers later, and when
        // Loading and the result are posted close together, observers may see only the result.
        mutablePodcasts.postValue(GetPodcastsState.Loading)
        val state = try {
            PodcastsRepository.getPodcasts(Preferences.getDefaultCountryCode())
                ?.let { GetPodcastsState.Success(it) }
                ?: GetPodcastsState.Error(GetPodcastsState.ErrorType.REQUEST_FAILED)
        } catch (e: SQLException) {
            GetPodcastsState.Error(GetPodcastsState.ErrorType.DATABASE_CRASH)
        } catch (e: Exception) {
            GetPodcastsState.Error(GetPodcastsState.ErrorType.UNKNOWN)
        }
        mutablePodcasts.postValue(state)
    }

    sealed class GetPodcastsState {
        object Loading : GetPodcastsState()
        data class Success(val data: List<Podcast>) : GetPodcastsState()
        data class Error(val type: ErrorType) : GetPodcastsState()

        enum class ErrorType { DATABASE_CRASH, REQUEST_FAILED, UNKNOWN }
    }

    class Factory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = PodcastsListViewModel() as T
    }
}
