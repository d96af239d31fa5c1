package com.tordato.countryradios.screens.main

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.parsers.model.AppProxyAction
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The radio a deep link names, as the catalog holds it. */
data class RadioDeeplinkInfo(val id: Long, val title: String, val isFavorite: Boolean)

/** The podcast a deep link names; null when the catalog has none with that id. */
data class PodcastDeeplinkInfo(val podcast: Podcast?, val isFavorite: Boolean)

/** What the screens of [MainActivity] ask of it, and the content its deep links name. */
class MainActivityViewModel(application: Application) : AndroidViewModel(application) {

    sealed class UserAction {
        data object ClickedSearchBar : UserAction()
        data class ClickedItem(val item: UserSelectable, val statisticsOpenSource: String?) : UserAction()
        data class DeeplinkSelectHomeTab(val tabKey: String?) : UserAction()
        data class TooltipHighlightHomeTab(
            val message: String,
            val type: TooltipData.HighlightHomeTab,
            val preferenceName: String,
        ) : UserAction()
    }

    /**
     * LiveData keeps the last action, so a new observer receives it again.
     */
    private val actions = MutableLiveData<UserAction>()
    val userActions: LiveData<UserAction> = actions

    // Each load starts a new LiveData, so the one-shot observer that its caller registers next gets
    // that load's result, not the value a previous link left or cleared.
    private var radioDeepLink = MutableLiveData<Pair<String, RadioDeeplinkInfo>?>()
    /**
     * The getter returns the LiveData of the latest load, so it must be read after
     * loadRadioDeepLink, not before.
     */
    val deepLinkPlayRadio: LiveData<Pair<String, RadioDeeplinkInfo>?> get() = radioDeepLink

    private var podcastDeepLink = MutableLiveData<PodcastDeeplinkInfo?>()
    val podcastInfo: LiveData<PodcastDeeplinkInfo?> get() = podcastDeepLink

    fun userClickedSearchBar() {
        actions.value = UserAction.ClickedSearchBar
    }

    fun userClickedItem(item: UserSelectable, statisticsOpenSource: String? = null) {
        actions.value = UserAction.ClickedItem(item, statisticsOpenSource)
    }

    fun deeplinkSelectHomeTab(tabKey: String?) {
        actions.value = UserAction.DeeplinkSelectHomeTab(tabKey)
    }

    fun showTooltipHomeTab(message: String, type: TooltipData.HighlightHomeTab, preferenceName: String) {
        actions.value = UserAction.TooltipHighlightHomeTab(message, type, preferenceName)
    }

    /** Looks the station up in the catalog; [parsingStatus] goes with it as the play's statistics. */
    fun loadRadioDeepLink(action: AppProxyAction.PlayRadio, parsingStatus: String) {
        // The new LiveData is in place before the coroutine starts, so a caller that observes
        // right after this call gets this load's result.
        val result = MutableLiveData<Pair<String, RadioDeeplinkInfo>?>().also { radioDeepLink = it }
        viewModelScope.launch {
            val radio = withContext(Dispatchers.IO) {
                // The result is keyed by id; a station the catalog lacks gives null.
                Radio.getAllForIds(MyApplication.getInstance().daoSession, listOf(action.radioId))[action.radioId]
            }
            // Set on the main thread, since viewModelScope runs there. The value is null when the
            // station is missing.
            result.value = radio?.let {
                parsingStatus to RadioDeeplinkInfo(it.objectId, it.title, UserContentRepository().isFavorite(it))
            }
        }
    }

    /** Looks the podcast up among the country's podcasts. */
    fun loadPodcastInfo(id: Long) {
        val result = MutableLiveData<PodcastDeeplinkInfo?>().also { podcastDeepLink = it }
        viewModelScope.launch {
            val podcast = withContext(Dispatchers.IO) {
                // A failed load of the country's podcasts counts the same as a podcast that is not
                // found.
                runCatching { CountryContentRepository(GetLastLocationAny).getPodcasts() }.getOrNull()
                    ?.firstOrNull { it.id == id }
            }
            // Favorite status is read only for a found podcast; without one it is false.
            result.value = PodcastDeeplinkInfo(podcast, podcast != null && UserContentRepository().isFavorite(podcast))
        }
    }

    /**
     * Sets null on the latest LiveData of each kind, so observers receive null and must ignore it.
     */
    fun clearDeeplinkData() {
        radioDeepLink.value = null
        podcastDeepLink.value = null
    }
}
