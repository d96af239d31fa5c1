/*
 * Shows the World tab: a grid that stacks a row of category shortcuts above the items loaded by
 * WorldPlayablesViewModel, and highlights the item the media session is playing. onViewCreated
 * wires the header, the ConcatAdapter-backed RecyclerView, the media browser connection and the
 * LiveData observer. onStart and onStop attach and detach the connection, the broadcast receiver
 * and the purchase listener as pairs, so each is active only while the fragment is started.
 * Playback state flows from the media session through ConnectionListener and DataListener into the
 * shared isPlaying and currentPlayable fields, which the items observer also reads whenever a new
 * list arrives. Broadcasts about user content or listing type refresh the adapter, and purchase
 * callbacks reload the items.
 */
package com.tordato.countryradios.screens.world

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.util.component1
import androidx.core.util.component2
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.fragment.viewBinding
import com.garlano.android.getWeak
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.fullstory.FSWrapper
import com.garlano.fullstory.page.FSWrapperPage
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.databinding.CrFragmentWorldPlayablesBinding
import com.tordato.countryradios.screens.common.usecases.listingtype.ChangeListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.GetListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import com.tordato.countryradios.screens.main.MainActivityViewModel
import java.lang.ref.WeakReference

class WorldPlayablesFragment : Fragment() {

    /**
     * Both are read from the application singleton when the fragment is constructed, so
     * MyApplication.instance must already be set by then.
     */
    private val analyticsManager = MyApplication.instance.analyticsManager
    private val billingModule = MyApplication.instance.billingModule

    /**
     * Assigned in onCreateView, so every read of binding must come after that callback.
     */
    private var binding by viewBinding<CrFragmentWorldPlayablesBinding>()

    private val activityViewModel: MainActivityViewModel by activityViewModels()
    /**
     * viewModels keeps the view model scoped to this fragment, so this factory, with its fresh
     * repository and use-case instances, runs only when no view model exists yet for it.
     */
    private val viewModel: WorldPlayablesViewModel by viewModels {
        WorldPlayablesViewModel.Factory(
            CountryContentRepository(GetLastLocationAny),
            RecentFavoritesUseCase(UserContentRepository(), PodcastsRepository, analyticsManager)
        )
    }

    /**
     * Created in onViewCreated and started or ended in onResume and onPause; the safe calls make
     * those callbacks do nothing while no page exists.
     */
    private var fsPage: FSWrapperPage? = null

    //region Media Session Management

    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection

    /**
     * Before the first connection these say nothing is playing, so a list shown early highlights
     * no item.
     */
    private var isPlaying = false
    private var currentPlayable: MediaServiceMediaId? = null

    //endregion

    private var itemsAdapter: HomeTabItemAdapter? = null

    /**
     * Sends the first-click event at most once: only while sessionsCount is 0 or 1 and no first
     * click is recorded yet. disableFirstClick runs before the event is sent, so a second click in
     * the same session finds the flag set and sends nothing.
     */
    private fun sendAnalyticsFirstSessionClick(item: UserSelectable) {
        val appUsageTrackerModule = MyApplication.instance.appUsageTrackerModule
        if (appUsageTrackerModule.sessionsCount <= 1) {
            if (!appUsageTrackerModule.hasExecutedFirstClick()) {
                appUsageTrackerModule.disableFirstClick()
                analyticsManager.firstSessionFirstClickInWorldRadios()
            }
        }
    }

    //region Lifecycle Management

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = CrFragmentWorldPlayablesBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Order matters: initRecyclerView must set itemsAdapter before observeStations can deliver
     * items, and initMediaBrowserConnection must set the lateinit connection before onStart calls
     * connect.
     */
    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        fsPage = FSWrapper.page("World")

        initTopButtons()
        initRecyclerView()
        initMediaBrowserConnection()
        observeStations()
        maskFullStoryElements()
    }

    override fun onStart() {
        super.onStart()

        // The connection is opened here and closed in onStop, so playback callbacks arrive only
        // while the fragment is started.
        mediaBrowserConnection.connect()
        // Both registered actions are handled in eventsReceiver; the receiver is unregistered in
        // onStop.
        EventsHelper.registerReceiver(
            requireContext(), eventsReceiver,
            UserContentRepository.USER_SELECTED_UPDATE,
            ChangeListingTypeUseCase.LIST_PRESENTATION_TYPE_CHANGED
        )
        // Removed again in onStop, so reloads requested by purchases happen only while the
        // fragment is started.
        billingModule.addPurchaseListener(purchaseListener)
    }

    override fun onResume() {
        super.onResume()

        // Sent on every resume, so coming back from another screen logs the view again.
        analyticsManager.viewedWorldRadiosMainTop()
        fsPage?.started()
    }

    override fun onPause() {
        super.onPause()

        fsPage?.ended()
    }

    override fun onStop() {
        super.onStop()

        // Disconnecting does not call ConnectionListener.onDisconnected, so the playing state and
        // the highlighted item are kept until the next connect.
        mediaBrowserConnection.disconnect()
        EventsHelper.unregisterReceiver(requireContext(), eventsReceiver)
        billingModule.removePurchaseListener(purchaseListener)
    }

    //endregion

    //region Init

    private fun initTopButtons() = binding.dynamicHeader.apply {
        // The click is only reported to the activity view model, which decides what happens next.
        setOnSearchClickListener {
            activityViewModel.userClickedSearchBar()
        }

        // Configure used use cases.
        val application = requireActivity().application
        // The use case is invoked with the new isGrid value each time the user flips the header
        // toggle.
        val changeListingType = ChangeListingTypeUseCase(application, analyticsManager)
        binding.dynamicHeader.listingType.setOnListTypeSelected { isGrid ->
            changeListingType(isGrid)
        }

        // Update states.
        val listingType = GetListingTypeUseCase(application)
        // The header toggle starts from the stored listing type without firing the listener, so
        // opening the view does not count as a user change.
        binding.dynamicHeader.listingType.setListType(
            isGrid = when (listingType) {
                // The when covers both ListingType values, LIST mapping to false and GRID to true,
                // so adding a value forces this mapping to be extended.
                ListingType.LIST -> false
                ListingType.GRID -> true
            },
            triggerListener = false
        )
    }

    //endregion

    private fun maskFullStoryElements() {
        // Applies FSWrapper.unmask to the whole dynamic header view.
        FSWrapper.unmask(binding.dynamicHeader)
    }

    //region Util

    private fun initRecyclerView() {
        // Only the genre and country categories navigate; any other WorldPlayablesTopCategory
        // value is ignored by the else branch.
        val categoriesAdapter = WorldPlayablesCategoriesAdapter { category ->
            val navController = findNavController()
            when (category) {
                WorldPlayablesTopCategory.TOP_BY_GENRE -> {
                    navController.navigate(
                        WorldPlayablesFragmentDirections.actionTabWorldToWorldPlayablesByGenreFragment()
                    )
                }
                WorldPlayablesTopCategory.TOP_BY_COUNTRY -> {
                    navController.navigate(
                        WorldPlayablesFragmentDirections.actionTabWorldToWorldPlayablesByCountryFragment()
                    )
                }
                else -> Unit
            }
        }

        val context = requireContext()
        val uiRemoteConfig = CountryRadiosApplication.instance.uiRemoteConfig

        // The placeholder drawable is force-unwrapped, so a null from getDrawable throws during
        // setup. totalSpan here and the layout manager's span count below both come from
        // getTotalSpan, so adapter spans and grid columns agree.
        val tabItemsAdapter = HomeTabItemAdapter(
            drawable = AppCompatResources.getDrawable(
                context,
                R.drawable.mytuner_vec_placeholder_stations
            )!!,
            totalSpan = uiRemoteConfig.getTotalSpan(),
            adsGridLookup = uiRemoteConfig.getAdsSpanLookup(),
            contentSpanLookup = uiRemoteConfig.getContentSpanLookup(),
            adapterAdInterval = uiRemoteConfig.getAdapterAdInterval()
        ).apply {
            // Item clicks send the first-click analytics before handing the item to the activity
            // view model; favorite clicks go through this fragment's view model.
            setOnItemActionListener(object : HomeTabItemAdapter.OnItemActionListener<UserSelectable> {

                override fun onItemClicked(item: UserSelectable) {
                    sendAnalyticsFirstSessionClick(item)
                    activityViewModel.userClickedItem(item, null)
                }

                override fun onItemLongClicked() {
                    // No operation.
                }

                override fun onFavoriteClicked(item: UserSelectable) {
                    viewModel.toggleFavorite(item)
                }
            })
        }
        // Kept in a field so the observer, the broadcast receiver and the playback listeners can
        // reach the adapter; it is cleared when the view is destroyed.
        itemsAdapter = tabItemsAdapter

        // Created empty here because the span lookup below needs the instance; both adapters are
        // added to it later.
        val concatAdapter = ConcatAdapter()
        val gridLayoutManager = WrapContentGridLayoutManager(context, uiRemoteConfig.getTotalSpan()).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // ConcatAdapter turns a global position into the wrapped adapter and a local
                    // position; if the categories adapter holds n rows, global position p at or
                    // past n is item p − n of tabItemsAdapter.
                    val (adapter, adapterPosition) = concatAdapter.getWrappedAdapterAndPosition(position)
                    // Category rows take the full span count, a whole grid row; item spans come
                    // from tabItemsAdapter using the local position.
                    return when (adapter) {
                        is WorldPlayablesCategoriesAdapter -> spanCount
                        else -> tabItemsAdapter.getSpanSize(context.resources, adapterPosition)
                    }
                }
            }
        }

        binding.rvList.apply {
            // The RecyclerView's own size does not change with its content, and up to 30
            // off-screen item views are kept for reuse.
            setHasFixedSize(true)
            setItemViewCacheSize(30)
        }
        // Runs before the adapters are added to the concat adapter; it only touches itemsAdapter,
        // which is already set above.
        applyAdapterChanges()
        // When the view is destroyed the adapter's onDestroy runs and the field is set to null, so
        // later broadcasts and playback callbacks skip the adapter through their safe calls.
        observeOnDestroyView {
            itemsAdapter?.onDestroy()
            itemsAdapter = null
        }

        concatAdapter.addAdapter(categoriesAdapter)
        concatAdapter.addAdapter(tabItemsAdapter)

        binding.rvList.adapter = concatAdapter
        binding.rvList.layoutManager = gridLayoutManager
    }

    /**
     * Reads the stored grid preference, true when unset, and applies it to the adapter before
     * refreshing the native-ad layout; used at setup and when the listing type broadcast arrives.
     */
    private fun applyAdapterChanges() {
        itemsAdapter?.apply {
            setGridModeEnabled(
                isGridMode = PreferencesHelpers.getBooleanSetting(
                    this@WorldPlayablesFragment.context,
                    R.string.pref_key_best_list_is_grid,
                    true
                )
            )
            refreshLayoutForNativeAds(requireContext())
        }
    }

    private fun initMediaBrowserConnection() {
        // The connection holds the listeners, so they reference the fragment only weakly and check
        // get() on each callback.
        val weakRef = this.getWeak()

        mediaBrowserConnection = MyMediaBrowserConnection(
            requireContext(),
            MediaService2::class.java
        )

        mediaBrowserConnection.setConnectionListener(ConnectionListener(weakRef))
        mediaBrowserConnection.addMediaControllerListener(DataListener(weakRef))
    }

    //endregion

    //region Playback Management

    private val eventsReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // A null action is ignored, and actions other than the two registered ones fall
            // through the when.
            if (intent.action == null) return
            when (intent.action) {
                UserContentRepository.USER_SELECTED_UPDATE -> {
                    // The views are redrawn for favorite changes only when the grid preference is
                    // false; in grid mode this broadcast changes nothing here.
                    if (!PreferencesHelpers.getBooleanSetting(
                            this@WorldPlayablesFragment.context,
                            R.string.pref_key_best_list_is_grid,
                            true
                        )
                    ) {
                        // Update favorites.
                        itemsAdapter?.updateAllViews()
                    }
                }
                ChangeListingTypeUseCase.LIST_PRESENTATION_TYPE_CHANGED -> {
                    applyAdapterChanges()
                }
            }
        }
    }

    //endregion

    private val purchaseListener = object : BillingModule.PurchaseListener {
        override fun onAppPurchased(currentSkuPrice: AppSkuPrice?, isPurchaseSuccess: Boolean) {
            // Reload.
            Handler(Looper.getMainLooper()).post {
                viewModel.loadItems()
            }
        }
    }

    private fun observeStations() {
        val context = requireContext()

        // Bound to viewLifecycleOwner, so updates stop with the view. Loading shows only the
        // progress bar.
        viewModel.items.observe(viewLifecycleOwner) { request ->
            when (request) {
                is AppAsyncRequest.Loading -> {
                    binding.pbLoading.visibility = View.VISIBLE
                    binding.tvEmpty.visibility = View.GONE
                    binding.rvList.visibility = View.GONE
                }
                is AppAsyncRequest.Failed -> {
                    // Failure shows the error text and leaves the list's visibility as it was,
                    // hidden if a Loading state came first.
                    binding.pbLoading.visibility = View.GONE
                    binding.tvEmpty.apply {
                        text = getString(R.string.TRANS_DATABASE_ERROR)
                        visibility = View.VISIBLE
                    }
                }
                is AppAsyncRequest.Success -> {
                    binding.pbLoading.visibility = View.GONE

                    itemsAdapter?.apply {
                        // New items carry no playing state, so the last known isPlaying and
                        // currentPlayable are applied right after setItems.
                        setItems(context, request.data)
                        updateSelected(isPlaying, currentPlayable)
                    }

                    // An empty list shows the empty text and leaves rvList as Loading left it,
                    // hidden; a non-empty list shows the list and hides the text.
                    if (request.data.isEmpty()) {
                        binding.tvEmpty.apply {
                            text = getString(R.string.TRANS_GENERAL_LIST_EMPTY)
                            visibility = View.VISIBLE
                        }
                    } else {
                        binding.tvEmpty.visibility = View.GONE
                        binding.rvList.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    //region --------- Interaction Listeners Helper Classes ------------

    class ConnectionListener(
        private val owner: WeakReference<WorldPlayablesFragment>
    ) : MyMediaBrowserConnection.ConnectionListener {

        /**
         * Reads the controller's current playback state and metadata on connect, so the highlight
         * is correct even if no change callback arrives afterwards.
         */
        override fun onConnected(mediaController: MediaControllerCompat) {
            if (owner.get() != null) {
                owner.get()?.isPlaying = PlaybackStateUtils.isLoadingOrPlaying(
                    mediaController.playbackState
                )
                owner.get()?.currentPlayable = MediaMetadataUtils.fromMetadataToId(
                    mediaController.metadata
                )
                owner.get()?.itemsAdapter?.updateSelected(
                    owner.get()!!.isPlaying, owner.get()!!.currentPlayable
                )
            }
        }

        /**
         * Clears both fields and removes the highlight from the adapter.
         */
        override fun onDisconnected() {
            if (owner.get() != null) {
                owner.get()?.isPlaying = false
                owner.get()?.currentPlayable = null
                owner.get()?.itemsAdapter?.updateSelected(
                    owner.get()!!.isPlaying, owner.get()!!.currentPlayable
                )
            }
        }
    }

    class DataListener(
        private val owner: WeakReference<WorldPlayablesFragment>
    ) : MyMediaBrowserConnection.DataListener {

        /**
         * Metadata changes update only the playing item's id; isPlaying keeps its last value.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            if (owner.get() != null) {
                owner.get()?.currentPlayable = MediaMetadataUtils.fromMetadataToId(
                    metadata
                )
                owner.get()?.itemsAdapter?.updateSelected(
                    owner.get()!!.isPlaying,
                    owner.get()!!.currentPlayable
                )
            }
        }

        /**
         * State changes update only isPlaying, using PlaybackStateUtils.isLoadingOrPlaying, while
         * the current item id stays as last set.
         */
        override fun onPlaybackStateChanged(stateCompat: PlaybackStateCompat) {
            if (owner.get() != null) {
                owner.get()?.isPlaying = PlaybackStateUtils.isLoadingOrPlaying(stateCompat)
                owner.get()?.itemsAdapter?.updateSelected(
                    owner.get()!!.isPlaying,
                    owner.get()!!.currentPlayable
                )
            }
        }
    }

    //endregion
}
