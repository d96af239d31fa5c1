/*
 * Runs the search screen. Debounced text from the header edit box goes to a
 * navigation-graph-scoped SearchViewModel. That view model's searchState and searchUiActions
 * LiveData drive the progress bar, analytics, page reporting, navigation and playback. A media
 * browser connection reports the current item and playback state back to the view model through
 * listeners that hold the fragment weakly. Broadcasts and purchase callbacks registered in onStart
 * and removed in onStop ask the view model to refresh or re-run the current query.
 */
package com.tordato.countryradios.screens.search

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.fragment.viewBinding
import com.garlano.android.getWeak
import com.garlano.android.hideKeyboard
import com.garlano.android.showKeyboard
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.fullstory.FSWrapper
import com.garlano.fullstory.page.FSWrapperPage
import com.garlano.gamesapi.repository.GamesRepository2
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.search.SearchRepositoryImpl
import com.garlano.ituner.ui.view.listeners.textChanges
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.tordato.countryradios.CrNavGraphMainDirections
import com.tordato.countryradios.R
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.common.usecases.ClickedPlayUseCase
import com.tordato.countryradios.databinding.CrFragmentSearchBinding
import com.tordato.countryradios.screens.common.usecases.listingtype.ChangeListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.GetListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class SearchFragment : Fragment() {

    /**
     * Lazy, so it is resolved on first use, which can happen inside the view model factory below.
     */
    private val analyticsManager: AnalyticsManager2 by lazy { analyticsManagerProvider() }
    private val gamesRepository: GamesRepository2 by lazy { MyApplication.instance.gamesRepository }

    var binding: CrFragmentSearchBinding by viewBinding()
    /**
     * Becomes true once observers are attached to the current view and false again when that view
     * is destroyed. This stops the two callers of verifyObserveViewModel from registering the
     * observers twice.
     */
    private var isObservingNavGraph = false
    /**
     * Scoped to the cr_nav_search_graph back-stack entry, so one instance and its last search
     * survive while that graph stays on the back stack. The factory runs only when that instance
     * is first created.
     */
    private val searchViewModel: SearchViewModel by navGraphViewModels(
        R.id.cr_nav_search_graph,
        factoryProducer = {
            SearchViewModelFactory(
                SearchRepositoryImpl,
                CountryContentRepository(GetLastLocationAny),
                RecentFavoritesUseCase(UserContentRepository(), PodcastsRepository, analyticsManager),
                MyApplication.instance.gamesRepository
            )
        }
    )

    private val billingModule by lazy { billingModuleProvider() }

    /**
     * The reload is posted to the main looper because reloadSearchResults reads the edit text
     * view, and the callback thread is not assumed to be the main one.
     */
    private val purchaseListener = object : BillingModule.PurchaseListener {
        override fun onAppPurchased(price: AppSkuPrice?, restored: Boolean) {
            Handler(Looper.getMainLooper()).post {
                reloadSearchResults()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CrFragmentSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    private var fsPage: FSWrapperPage? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // One page object per view; onResume and onPause mark it started and ended, and each
        // successful search updates its properties.
        fsPage = FSWrapper.page("Search")

        // Created here, before onStart calls connect on this lateinit field. The listeners get
        // weak references, so the connection never keeps the fragment alive.
        mediaBrowserConnection = MyMediaBrowserConnection(requireContext(), MediaService2::class.java)
        mediaBrowserConnection.setConnectionListener(ConnectionListener(getWeak()))
        mediaBrowserConnection.addMediaControllerListener(DataListener(getWeak()))

        initSearchBox()
        initTopButtons()
        initListFragments()
        // Called here and from the activity observer registered in onAttach. Only the call that
        // finds both the activity created and this view present attaches the observers.
        verifyObserveViewModel()
        maskFullStoryElements()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A newly added observer is brought up to the activity's current state. If the activity is
        // already created, onCreate runs at once during onAttach; there the view is still null, so
        // the check does nothing, and the observer removes itself after that first call either
        // way.
        val lifecycle = requireActivity().lifecycle
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                verifyObserveViewModel()
                lifecycle.removeObserver(this)
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Connecting, the receiver and the purchase listener are paired with onStop, so none of
        // them stay active while the fragment is stopped.
        mediaBrowserConnection.connect()
        EventsHelper.registerReceiver(
            requireContext(),
            eventsReceiver,
            UserContentRepository.USER_SELECTED_UPDATE,
            ChangeListingTypeUseCase.LIST_PRESENTATION_TYPE_CHANGED
        )
        billingModule.addPurchaseListener(purchaseListener)
    }

    override fun onResume() {
        super.onResume()
        fsPage?.started()
    }

    override fun onPause() {
        super.onPause()
        fsPage?.ended()
    }

    override fun onStop() {
        super.onStop()
        // Undoes onStart in reverse order.
        billingModule.removePurchaseListener(purchaseListener)
        EventsHelper.unregisterReceiver(requireContext(), eventsReceiver)
        mediaBrowserConnection.disconnect()
    }

    /**
     * For example, query "rock" with 12 stations and 3 podcasts yields searchTerm=rock,
     * stationsCount=12, podcastsCount=3. started is then called again so the page is reported with
     * these properties.
     */
    fun reportFullStoryPage(resolved: SearchViewModel.SearchResultResolved) {
        val props = mapOf(
            "searchTerm" to resolved.query,
            "stationsCount" to resolved.stations.size,
            "podcastsCount" to resolved.podcasts.size
        )

        fsPage?.updateProperties(props)
        fsPage?.started()
    }

    fun initSearchBox() {
        binding.dynamicHeader.editText.apply {
            // Only text that stays unchanged for 400 ms is searched, so quickly typing "jazz"
            // sends one query. Blank text is dropped, so clearing the box keeps the last results.
            // Collection stops with the view's lifecycle scope, and the query is sent with false
            // where reloadSearchResults passes true.
            textChanges()
                .debounce(400)
                .filterNot { it.isNullOrBlank() }
                .onEach { query -> searchViewModel.search(query!!.toString(), false) }
                .launchIn(viewLifecycleOwner.lifecycleScope)

            // Both the IME search action and a hardware Enter (IME_NULL with an Enter key event)
            // only hide the keyboard and consume the event, because the search already runs from
            // the text flow. Other actions return false to keep default handling.
            setOnEditorActionListener { _, actionId, event ->
                when {
                    actionId == EditorInfo.IME_ACTION_SEARCH -> {
                        hideKeyboard()
                        true
                    }
                    actionId == EditorInfo.IME_NULL && event.keyCode == KeyEvent.KEYCODE_ENTER -> {
                        hideKeyboard()
                        true
                    }
                    else -> {
                        false
                    }
                }
            }

            // Launched in the view lifecycle scope, so it is cancelled if the view is destroyed
            // first.
            viewLifecycleOwner.lifecycleScope.launch {
                this@apply.showKeyboard()
            }
        }
    }

    fun initTopButtons() {
        binding.dynamicHeader.btnSettings.setOnClickListener {
            gamesRepository.registerPreferencesClick()

            val action = CrNavGraphMainDirections.actionGlobalToPreferences()
            findNavController().navigate(action)
        }

        binding.dynamicHeader.backButton.setOnClickListener {
            findNavController().navigateUp()
        }

        val changeListing = ChangeListingTypeUseCase(requireActivity().application, analyticsManager)
        // Each toggle by the user goes through ChangeListingTypeUseCase.
        binding.dynamicHeader.listingType.setOnListTypeSelected { isGrid ->
            changeListing(isGrid)
        }

        val listingType = GetListingTypeUseCase(requireActivity().application)
        // triggerListener is false so restoring the stored type does not call changeListing again.
        // The when has no else, so a new ListingType value needs a branch here.
        binding.dynamicHeader.listingType.setListType(
            isGrid = when (listingType) {
                ListingType.LIST -> false
                ListingType.GRID -> true
            },
            triggerListener = false
        )
    }

    private fun verifyObserveViewModel() {
        // Observe only once per view, and only while the view exists
        if (requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)
                && view != null && !isObservingNavGraph
                ) {
            observeViewModel()
            isObservingNavGraph = true
            // Resetting the flag on view destruction lets the next view, for example after
            // navigating back, attach its own observers.
            observeOnDestroyView {
                isObservingNavGraph = false
            }
        }
    }

    private fun observeViewModel() {
        // Both observers are bound to the view lifecycle, so they are removed with the view and
        // cannot touch a stale binding.
        searchViewModel.searchState.observe(viewLifecycleOwner) { request ->
            render(request)
        }

        searchViewModel.searchUiActions.observe(viewLifecycleOwner) {  actions ->
            renderUiActions(actions)
        }
    }

    private fun maskFullStoryElements() {
        FSWrapper.unmask(binding.dynamicHeader)
    }

    fun initListFragments() {
        childFragmentManager.beginTransaction()
            .replace(R.id.cr_search_list_stations, SearchResultFragment.newInstance(SearchResultFragment.STATIONS))
            .commit()

        childFragmentManager.beginTransaction()
            .replace(R.id.cr_search_list_podcasts, SearchResultFragment.newInstance(SearchResultFragment.PODCASTS))
            .commit()
    }

    /**
     * Re-runs the current text with true as the second argument; null or blank text does nothing.
     */
    fun reloadSearchResults() {
        binding.dynamicHeader.editText.text?.toString()?.let { query ->
            if (query.isNotBlank()) {
                searchViewModel.search(query, true)
            }
        }
    }

    /**
     * Loading only shows the spinner. Success and Failed both hide it and count a search use. Only
     * Success casts its data to SearchResultResolved and reports it to the page.
     */
    private fun render(appAsyncRequest: AppAsyncRequest<*>) {
        when(appAsyncRequest) {
            is AppAsyncRequest.Loading -> {
                binding.pbLoading.visibility = View.VISIBLE
            }
            is AppAsyncRequest.Success -> {
                analyticsManager.usedSearch()
                binding.pbLoading.visibility = View.GONE
                reportFullStoryPage(appAsyncRequest.data as SearchViewModel.SearchResultResolved)
            }
            is AppAsyncRequest.Failed -> {
                analyticsManager.usedSearch()
                binding.pbLoading.visibility = View.GONE
            }
        }
    }

    private fun renderUiActions(uiActions: SearchUiActions) {
        when(uiActions)  {
            is SearchUiActions.ShowMoreResults -> {
                showFullSearchResults(uiActions.contentType)
            }
            is SearchUiActions.SelectedListItem -> {
                // The keyboard is hidden before any navigation or playback for a selected item.
                binding.root.hideKeyboard()
                when(uiActions.item) {
                    is Podcast -> {
                        showPodcastDetail(uiActions.item)
                    }
                    is Playable ->  {
                        // If the connection has no controller yet (not connected), the tap is
                        // ignored.
                        val controller = mediaBrowserConnection.mediaController

                        if (controller != null) {
                            // The single extra tags this playback request with the search source
                            // under the tordato.STATISTICS key.
                            val extraBundle = Bundle(1).apply {
                                putString("tordato.STATISTICS", "SEARCH")
                            }
                            controller.transportControls?.playFromMediaId(uiActions.item.mediaID, extraBundle)
                            ClickedPlayUseCase(true)
                        }
                    }
                }
            }
        }
    }

    fun showFullSearchResults(contentType: Int) {
        findNavController().navigate(
            SearchFragmentDirections.actionToSearchResultsFullFragment(contentType)
        )
    }

    private fun showPodcastDetail(podcast: Podcast) {
        findNavController().navigate(
            SearchFragmentDirections.actionSearchFragmentToPodcastDetailFragment(podcast)
        )
    }

    // --- EventsHelper Events ---
    private val eventsReceiver = object : BroadcastReceiver() {
        // Only the two actions registered in onStart are expected; any other action is ignored.
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                UserContentRepository.USER_SELECTED_UPDATE -> {
                    this@SearchFragment.searchViewModel.userSelectableChanged()
                }
                ChangeListingTypeUseCase.LIST_PRESENTATION_TYPE_CHANGED -> {
                    this@SearchFragment.searchViewModel.listPresentationTypeChanged()
                }
            }
        }
    }

    /**
     * A nested, not inner, class, so it holds the fragment only through the weak reference. If the
     * fragment has been collected, callbacks do nothing. On connect it copies the controller's
     * current state and item so the view model starts from the real player state.
     */
    class ConnectionListener(private val owner: WeakReference<SearchFragment>) : MyMediaBrowserConnection.ConnectionListener {
        override fun onConnected(controller: MediaControllerCompat) {
            owner.get()?.apply {
                isPlaying = PlaybackStateUtils.isLoadingOrPlaying(controller.playbackState)
                currentPlayable = MediaMetadataUtils.fromMetadataToId(controller.metadata)
                updateSelectedItem()
            }
        }

        /**
         * Disconnecting clears both fields, so no list item stays marked as playing.
         */
        override fun onDisconnected() {
            owner.get()?.apply {
                isPlaying = false
                currentPlayable = null
                updateSelectedItem()
            }
        }
    }

    /**
     * Metadata changes update only currentPlayable and playback-state changes update only
     * isPlaying. Each change still pushes the combined pair to the view model.
     */
    class DataListener(private val owner: WeakReference<SearchFragment>) : MyMediaBrowserConnection.DataListener {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            owner.get()?.apply {
                currentPlayable = MediaMetadataUtils.fromMetadataToId(metadata)
                updateSelectedItem()
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            owner.get()?.apply {
                isPlaying = PlaybackStateUtils.isLoadingOrPlaying(state)
                updateSelectedItem()
            }
        }
    }
    /**
     * Last known player item and state, kept together because the view model always receives both.
     */
    private var currentPlayable: MediaServiceMediaId? = null
    private var isPlaying: Boolean = false

    /**
     * Sends the last known pair, so a change to one field still carries the other's current value.
     */
    private fun updateSelectedItem() {
        searchViewModel.playerStateChanged(isPlaying, currentPlayable)
    }

    /**
     * Assigned in onViewCreated; onStart and onStop rely on that having happened, which holds for
     * a fragment that creates a view.
     */
    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection

    companion object
}
