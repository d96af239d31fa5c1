/*
 * Shows the podcast list screen by observing a nav-graph-scoped view model and rendering its
 * loading, list, empty or error state into a recycler view adapter. Observation starts through
 * verifyObserveViewModel, which is called both from onViewCreated and from an activity onCreate
 * observer added in onAttach; a flag keeps it to one subscription per view and is cleared when the
 * view is destroyed. Between onStart and onStop the fragment reacts to broadcasts that change
 * grid/list mode or user selections, and to purchases, which reload the data. The adapter lives
 * only as long as the view, so every later use goes through a nullable reference.
 */
package com.tordato.countryradios.screens.podcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.navGraphViewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavDirections
import androidx.navigation.findNavController

import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.fragment.viewBinding
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.fullstory.FSWrapper
import com.garlano.fullstory.page.FSWrapperPage
import com.garlano.gamesapi.repository.GamesRepository2
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.CrNavGraphMainDirections
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.CrFragmentPodcastsBinding
import com.tordato.countryradios.screens.common.adapters.PlayableAdapters
import com.tordato.countryradios.screens.common.usecases.listingtype.ChangeListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.GetListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import com.tordato.countryradios.screens.main.MainActivityViewModel
import com.tordato.countryradios.screens.podcasts.PodcastsListViewModel.GetPodcastsState
import com.tordato.countryradios.screens.podcasts.PodcastsListViewModel.GetPodcastsState.ErrorType

class PodcastsFragment : Fragment() {

    companion object

    private val activityViewModel: MainActivityViewModel by activityViewModels()
    /**
     * Scoped to the main nav graph rather than this fragment, so the loaded state outlives the
     * fragment's view and is shared by other destinations of that graph.
     */
    val viewModel: PodcastsListViewModel by navGraphViewModels(R.id.cr_nav_graph_main) {
        PodcastsListViewModel.Factory()
    }

    var binding: CrFragmentPodcastsBinding by viewBinding()

    private val analyticsManager: AnalyticsManager2 by lazy { MyApplication.getInstance().analyticsManager }

    private val gamesRepository: GamesRepository2 by lazy {
        MyApplication.getInstance().gamesRepository
    }

    private val billingModule: BillingModule by lazy { MyApplication.getInstance().billingModule }

    private val favoritesUseCase: RecentFavoritesUseCase by lazy {
        RecentFavoritesUseCase(UserContentRepository(), PodcastsRepository, analyticsManager)
    }

    /**
     * The price and restore flag are ignored; posting to the main looper makes loadData run on the
     * main thread whatever thread the billing callback arrives on.
     */
    private val purchaseListener = object : BillingModule.PurchaseListener {
        override fun onAppPurchased(price: AppSkuPrice?, isRestored: Boolean) {
            Handler(Looper.getMainLooper()).post {
                viewModel.loadData()
            }
        }
    }

    private val eventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Intents without an action are dropped before matching.
            val action = intent.action ?: return
            when (action) {
                ChangeListingTypeUseCase.LIST_PRESENTATION_TYPE_CHANGED -> {
                    applyAdapterChanges()
                }

                UserContentRepository.USER_SELECTED_UPDATE -> {
                    // The preference defaults to true, so with no stored value the screen counts
                    // as grid and rows are not refreshed; only list mode redraws every row.
                    val isGrid = PreferencesHelpers.getBooleanSetting(
                        context,
                        R.string.pref_key_best_list_is_grid,
                        true,
                    )
                    if (!isGrid) {
                        adapter?.updateAllViews()
                    }
                }
            }
        }
    }

    private var adapter: HomeTabItemAdapter? = null
    private var fsPage: FSWrapperPage? = null
    /**
     * Guards against subscribing to the view model twice for the same view, since two lifecycle
     * paths can call verifyObserveViewModel.
     */
    private var isObservingNavGraph = false

    fun sendAnalyticsFirstSessionClick(selectable: UserSelectable) {
        MyApplication.getInstance().appUsageTrackerModule.run {
            // The event is sent only when at most one session has been counted and the first click
            // has not yet been recorded; disableFirstClick is called before the event is sent.
            if (sessionsCount <= 1 && !hasExecutedFirstClick()) {
                disableFirstClick()
                analyticsManager.firstSessionFirstClickInPodcasts()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = CrFragmentPodcastsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A new page is created for each view; onResume and onPause mark it started and ended.
        fsPage = FSWrapper.page("Podcasts")

        initTopButtons()
        initRecyclerView()
        // Does nothing if the activity is not yet CREATED; the observer added in onAttach covers
        // that case.
        verifyObserveViewModel()
        maskFullStoryElements()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // An observer added after the activity is already CREATED still receives onCreate, because
        // lifecycle observers are brought up to the current state when added. If the view does not
        // exist yet, the call is a no-op and onViewCreated subscribes later. The observer removes
        // itself after the first call.
        requireActivity().lifecycle.let { lifecycle ->
            // Start observing once the activity has been created
            lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onCreate(owner: LifecycleOwner) {
                    verifyObserveViewModel()
                    lifecycle.removeObserver(this)
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration here is paired with unregistration in onStop, so broadcasts and purchases
        // are handled only while the fragment is started.
        EventsHelper.registerReceiver(
            requireContext(),
            eventsReceiver,
            UserContentRepository.USER_SELECTED_UPDATE,
            ChangeListingTypeUseCase.LIST_PRESENTATION_TYPE_CHANGED,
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
        EventsHelper.unregisterReceiver(requireContext(), eventsReceiver)
        billingModule.removePurchaseListener(purchaseListener)
    }

    private fun initTopButtons() = binding.dynamicHeader.also { dynamicHeader ->
        dynamicHeader.btnSettings.setOnClickListener {
            gamesRepository.registerPreferencesClick()
            val directions: NavDirections = CrNavGraphMainDirections.actionGlobalToPreferences()
            dynamicHeader.findNavController().navigate(directions)
        }
        // Search is forwarded to the activity view model rather than handled here.
        dynamicHeader.setOnSearchClickListener {
            activityViewModel.userClickedSearchBar()
        }
        ChangeListingTypeUseCase(
            requireActivity().application,
            analyticsManager,
        ).let { changeListingType ->
            dynamicHeader.listingType.setOnListTypeSelected { isGrid ->
                changeListingType(isGrid)
            }
        }
        // The toggle is set from the stored listing type without firing the listener, so opening
        // the screen does not count as a user change.
        requireActivity().application.let { application ->
            GetListingTypeUseCase.invoke(application)
        }.let { type ->
            val isGrid = when (type) {
                // Exhaustive mapping of the stored type to the toggle: LIST gives false, GRID
                // gives true.
                ListingType.LIST -> false
                ListingType.GRID -> true
            }
            dynamicHeader.listingType.setListType(isGrid, triggerListener = false)
        }
    }

    private fun initRecyclerView() {
        // The adapter is bound to the recycler view and built again each time the view is created.
        adapter = PlayableAdapters
            .bindHomeTabItemAdapter(requireContext(), binding.rvPodcasts)
            .apply {
                setOnItemActionListener(object : HomeTabItemAdapter.OnItemActionListener<Podcast> {
                    override fun onItemClicked(item: Podcast) {
                        sendAnalyticsFirstSessionClick(item)
                        activityViewModel.userClickedItem(item, statisticsOpenSource = null)
                    }

                    override fun onFavoriteClicked(item: Podcast) {
                        // Runs synchronously on the click thread.
                        favoritesUseCase.toggleFavoriteSync(item)
                    }

                    override fun onItemLongClicked() {}
                })
            }
        binding.rvPodcasts.let { rvPodcasts ->
            rvPodcasts.setHasFixedSize(true)
            // Keeps up to 30 off-screen item views before recycling them.
            rvPodcasts.setItemViewCacheSize(30)
        }
        // Applies the stored grid/list mode before any data arrive.
        applyAdapterChanges()
        // Releases the adapter with the view; broadcasts or state updates arriving later find null
        // and skip their adapter work.
        observeOnDestroyView {
            adapter?.onDestroy()
            adapter = null
        }
    }

    @Suppress("NAME_SHADOWING")
    fun applyAdapterChanges() {
        // Reads the grid preference on each call, defaulting to grid when unset, then lets the
        // adapter rebuild its layout for native ads. Called at setup and again whenever the
        // listing type broadcast arrives.
        adapter?.let { adapter ->
            adapter.setGridModeEnabled(
                PreferencesHelpers.getBooleanSetting(
                    context,
                    R.string.pref_key_best_list_is_grid,
                    true,
                ),
            )
            adapter.refreshLayoutForNativeAds(requireContext())
        }
    }

    fun verifyObserveViewModel() {
        // Subscribes only when the activity has reached CREATED, a view exists and no subscription
        // is active for it.
        if (
            requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) &&
            view != null &&
            !isObservingNavGraph
        ) {
            observeViewModel()
            isObservingNavGraph = true
            // Clearing the flag with the view lets the next view subscribe again.
            observeOnDestroyView {
                isObservingNavGraph = false
            }
        }
    }

    private fun observeViewModel() {
        // Observing with the view's lifecycle owner ends the subscription when the view is
        // destroyed, matching the flag reset.
        viewModel.podcasts.observe(viewLifecycleOwner) { state ->
            val context = requireContext()
            when (state) {
                GetPodcastsState.Loading -> {
                    binding.pbLoading.visibility = View.VISIBLE
                    // INVISIBLE rather than GONE keeps the text view's space in the layout while
                    // loading.
                    binding.tvEmpty.visibility = View.INVISIBLE

                    adapter?.setItems(context, emptyList())
                }

                is GetPodcastsState.Success -> {
                    binding.pbLoading.visibility = View.GONE
                    binding.tvEmpty.also { tvEmpty ->
                        if (state.data.isEmpty()) {
                            // An empty result clears the list and shows the generic empty message
                            // instead of a blank screen.
                            adapter!!.setItems(context, emptyList())
                            tvEmpty.text = getString(R.string.TRANS_GENERAL_LIST_EMPTY)
                            tvEmpty.visibility = View.VISIBLE
                        } else {
                            adapter!!.setItems(context, state.data)
                            tvEmpty.visibility = View.GONE
                        }
                    }
                }

                is GetPodcastsState.Error -> {
                    binding.pbLoading.visibility = View.GONE
                    binding.tvEmpty.also { tvEmpty ->
                        @StringRes val errorMessageRes = when (state.type) {
                            ErrorType.DATABASE_CRASH -> R.string.TRANS_DATABASE_ERROR
                            ErrorType.REQUEST_FAILED -> R.string.TRANS_NETWORK_ERROR
                            ErrorType.UNKNOWN -> R.string.TRANS_LOGIN_ERROR_UNKNOWN
                        }
                        tvEmpty.text = getString(errorMessageRes)
                        tvEmpty.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    private fun maskFullStoryElements() {
        // The header is explicitly unmasked so it appears in session recordings.
        FSWrapper.unmask(binding.dynamicHeader)
    }
}
