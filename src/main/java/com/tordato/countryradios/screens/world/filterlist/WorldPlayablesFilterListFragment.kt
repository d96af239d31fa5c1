/*
 * Shows the radios that match an optional genre id and country id taken from the navigation
 * arguments, loaded through the view model and drawn as a list or grid with loading, success and
 * failed states. A media browser connection to MediaService2 is created in onViewCreated,
 * connected in onStart and disconnected in onStop. Its two listeners reach the fragment through
 * weak references, keep isPlaying and currentPlayable up to date and pass both to the adapter to
 * mark the playing item. Tapping an item plays it through the transport controls. Broadcasts for
 * user content and listing type changes update the layout, and purchase events reload the items.
 */
package com.tordato.countryradios.screens.world.filterlist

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
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation
import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.fragment.viewBinding
import com.garlano.android.weak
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
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.common.usecases.ClickedPlayUseCase
import com.tordato.countryradios.databinding.CrFragmentWorldPlayablesFilterListBinding
import com.tordato.countryradios.screens.common.adapters.PlayableAdapters
import com.tordato.countryradios.screens.common.listingtype.ListingTypeMenuController
import com.tordato.countryradios.screens.common.usecases.listingtype.ChangeListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.GetListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import java.lang.ref.WeakReference

class WorldPlayablesFilterListFragment : Fragment() {

    ///////////////////////////////////////////////////////////////////////////
    // View properties and initialization
    ///////////////////////////////////////////////////////////////////////////

    val viewModel: WorldPlayablesFilterListViewModel by viewModels {
        // Called when viewModel is first read, which is in observeViewModel. The lazy
        // analyticsManager declared further down is initialized at that point if it is not
        // already.
        WorldPlayablesFilterListViewModel.Factory(
            CountryContentRepository(GetLastLocationAny),
            RecentFavoritesUseCase(
                UserContentRepository(),
                PodcastsRepository,
                analyticsManager
            )
        )
    }


    /**
     * Assigned in onCreateView. Every binding access below relies on that having run first.
     */
    var binding: CrFragmentWorldPlayablesFilterListBinding by viewBinding()
    /**
     * Created in onViewCreated and used by onStart and onStop, so onViewCreated must run before
     * them. As a lateinit property, reading it earlier throws.
     */
    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection
    /**
     * Built in initToolbar. updateListUI and listPresentationTypeChanged call it, so initToolbar
     * must run before either of them.
     */
    private lateinit var listingTypeMenuController: ListingTypeMenuController
    /**
     * Nullable so it can be released when the view is destroyed. Every use is a safe call, so
     * events that arrive after that do nothing to the list.
     */
    private var adapter: HomeTabItemAdapter? = null
    private var fsPage: FSWrapperPage? = null

    /**
     * Both ids come from string arguments. toLongOrNull turns "12" into 12, and turns a missing or
     * non-numeric value such as "abc" into null, which means no filter on that field.
     */
    private var genreId: Long? = null
    private var countryId: Long? = null
    private var screenTitle: String? = null

    /**
     * Each media callback updates only one of these two fields. It then combines its new value
     * with the other field's last stored value before updating the adapter.
     */
    private var isPlaying: Boolean = false
    private var currentPlayable: MediaServiceMediaId? = null

    ///////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CrFragmentWorldPlayablesFilterListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            val args = WorldPlayablesFilterListFragmentArgs.fromBundle(it)
            genreId = args.argGenreId?.toLongOrNull()
            countryId = args.argCountryId?.toLongOrNull()
            screenTitle = args.argName
        }
        // Page properties are added only when both ids are non-null. With only a genre id, the
        // page carries no properties.
        fsPage = FSWrapper.page("World (filtered radios)") {
            genreId?.let { genreId ->
                countryId?.let { countryId ->
                    put("genreId", genreId)
                    put("countryId", countryId)
                }
            }
        }

        val appCtx = view.context.applicationContext
        // Uses the application context, and the listeners hold only weak references to the
        // fragment, so the connection does not keep the fragment itself reachable.
        mediaBrowserConnection = MyMediaBrowserConnection(appCtx, MediaService2::class.java).apply {
            setConnectionListener(ConnectionListener(this@WorldPlayablesFilterListFragment.weak()))
            addMediaControllerListener(DataListener(this@WorldPlayablesFilterListFragment.weak()))
        }

        // initToolbar creates the menu controller and initRecyclerView creates the adapter, and
        // updateListUI needs both. That is why these two calls come first.
        initToolbar(view)
        initRecyclerView()
        updateListUI(isGridModeEnabled())
        observeViewModel()

        // The observer is attached before the load starts, so its Loading state is shown.
        reloadListItems()

        analyticsManager.viewedWorldRadiosByAnyList()
        maskFullStoryElements()
    }

    override fun onStart() {
        super.onStart()
        mediaBrowserConnection.connect()
        // Registered here and unregistered in onStop, so broadcasts are handled only while the
        // fragment is started.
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
        // The FullStory page is marked as started and ended around the resumed period only.
        fsPage?.started()
    }

    override fun onPause() {
        super.onPause()
        fsPage?.ended()
    }

    override fun onStop() {
        super.onStop()
        billingModule.removePurchaseListener(purchaseListener)
        EventsHelper.unregisterReceiver(requireContext(), eventsReceiver)
        mediaBrowserConnection.disconnect()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Inits
    ///////////////////////////////////////////////////////////////////////////

    // Returns true only if the Grid layout should be used in the recyclerview with the user content
    private fun isGridModeEnabled(): Boolean {
        // Reads the stored listing type on every call rather than caching it. The when covers both
        // values, GRID and LIST.
        val listingType = GetListingTypeUseCase(requireActivity().application)
        return when (listingType) {
            ListingType.GRID -> true
            ListingType.LIST -> false
        }
    }

    private fun initToolbar(view: View) {
        // Apart from the standard toolbar options, we add 2 custom options for the layout type
        val toolbar = binding.toolbar
        // Both the navigation icon and a tap anywhere on the toolbar navigate up.
        val navigateBack: () -> Unit = { Navigation.findNavController(view).navigateUp() }
        toolbar.setNavigationIcon(R.drawable.cr_grid_action_back)
        toolbar.setNavigationOnClickListener {
            navigateBack()
        }
        toolbar.setOnClickListener {
            navigateBack()
        }
        toolbar.inflateMenu(R.menu.cr_menu_filter_radios)
        toolbar.title = screenTitle
        toolbar.menu.findItem(R.id.action_search).setOnMenuItemClickListener {
            Navigation.findNavController(view).navigate(R.id.action_to_searchFragment)
            return@setOnMenuItemClickListener true
        }

        // Init listingTypeMenuController
        val listItem = toolbar.menu.findItem(R.id.action_listing_type_list)
        val gridItem = toolbar.menu.findItem(R.id.action_listing_type_grid)
        // When the user picks list or grid, the choice is applied to the adapter and then saved
        // through saveListingType.
        listingTypeMenuController = ListingTypeMenuController(listItem, gridItem).apply {
            // Update the RecyclerView layout (list <-> grid) and store the choice
            // whenever the user selects it on the menu
            setChangedListener { listingGridModeEnabledByUser ->
                adapter?.let { it.setGridModeEnabled(listingGridModeEnabledByUser) }
                saveListingType(listingGridModeEnabledByUser)
            }
        }

        // We need to show the toolbar
        toolbar.visibility = View.VISIBLE
    }

    private fun initRecyclerView() {
        // This local adapter shadows the property. this.adapter refers to the stored field, which
        // is set at the end of this method.
        val adapter = PlayableAdapters.bindHomeTabItemAdapter(requireContext(), binding.rvRadiosList)
        // Release the adapter when the view is destroyed
        observeOnDestroyView {
            // Calls onDestroy on the adapter and drops the reference when the view is destroyed.
            // Nulling it turns later safe calls into no-ops.
            this.adapter?.onDestroy()
            this.adapter = null
        }
        // Setting callback adapter
        adapter.setOnItemActionListener(object :
            HomeTabItemAdapter.OnItemActionListener<Radio> {
            override fun onFavoriteClicked(item: Radio) {
                // Returns true when the radio was added. Only additions send the Facebook goal
                // event, and removals send nothing.
                val favoritedAdded = favoritesUseCase.toggleFavoriteSync(item)
                if (favoritedAdded) {
                    CountryRadiosApplication.getInstance().facebookGoalEvents.addedRadioToFavorites()
                }
            }

            override fun onItemClicked(item: Radio) {
                sendAnalyticsFirstSessionClick(item)

                // If the browser is not connected, mediaController is null. The click then only
                // sends the first-click analytics and nothing plays.
                mediaBrowserConnection.mediaController?.let { mediaController ->
                    val extras = Bundle(1)
                    extras.putString(
                        "tordato.STATISTICS",
                        String.format("WORLD:genre=%s|country=%s", genreId, countryId)
                    )

                    mediaController.transportControls?.playFromMediaId(item.mediaID, extras)
                    ClickedPlayUseCase(true)
                }
            }

            override fun onItemLongClicked() {}
        })
        this.adapter = adapter
        binding.rvRadiosList.setHasFixedSize(false)
    }

    private fun sendAnalyticsFirstSessionClick(item: UserSelectable) {
        // The session count and the first-click flag are read together as a pair and destructured.
        val (sessionCount, executedFirstClick) = MyApplication.getInstance().appUsageTrackerModule
            .run { getSessionsCount() to hasExecutedFirstClick() }
        // Fires only when the session count is 0 or 1 and no first click was recorded. With a
        // count of 1 and the flag false, the event is sent. disableFirstClick runs first, so later
        // clicks skip it. A count of 2 never sends it.
        if (sessionCount <= 1 && !executedFirstClick) {
            MyApplication.getInstance().appUsageTrackerModule.disableFirstClick()
            analyticsManager.firstSessionFirstClickInWorldRadios()
        }
    }

    private fun observeViewModel() {
        val ctx = requireContext()
        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed and begin
        // again with a new view.
        viewModel.radios.observe(viewLifecycleOwner) { result ->
            when (result) {
                is AppAsyncRequest.Loading -> {
                    binding.pbLoading.visibility = View.VISIBLE
                    binding.rvRadiosList.visibility = View.GONE
                    // In loading and success states the empty message is INVISIBLE rather than
                    // GONE, so it keeps its layout space.
                    binding.tvEmptyMessage.visibility = View.INVISIBLE
                }
                is AppAsyncRequest.Success -> {
                    binding.tvEmptyMessage.visibility = View.INVISIBLE
                    binding.pbLoading.visibility = View.INVISIBLE
                    binding.rvRadiosList.visibility = View.VISIBLE
                    // The adapter receives the new items only on success. A failure leaves the
                    // previous items in the adapter while hiding the list.
                    adapter?.setItems(ctx, result.data)
                }
                is AppAsyncRequest.Failed -> {
                    binding.pbLoading.visibility = View.INVISIBLE
                    binding.rvRadiosList.visibility = View.GONE
                    // A failed load shows the empty message in place of the list.
                    binding.tvEmptyMessage.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun updateListUI(isGridModeEnabled: Boolean) {
        listingTypeMenuController.updateState(isGridModeEnabled)
        adapter?.setGridModeEnabled(isGridModeEnabled)
    }

    private fun saveListingType(listingGridModeEnabledByUser: Boolean) {
        ChangeListingTypeUseCase(requireActivity().application, analyticsManager)
            .invoke(listingGridModeEnabledByUser)
    }

    /**
     * Same as updateListUI but also refreshes the native ad layout. It runs when the listing type
     * change arrives by broadcast.
     */
    private fun listPresentationTypeChanged(isGridModeEnabled: Boolean) {
        listingTypeMenuController.updateState(isGridModeEnabled)
        adapter?.setGridModeEnabled(isGridModeEnabled)
        adapter?.refreshLayoutForNativeAds(requireContext())
    }

    ///////////////////////////////////////////////////////////////////////////
    // Reloads
    ///////////////////////////////////////////////////////////////////////////

    private fun reloadListItems() {
        // Either id may be null and is passed to the view model unchanged.
        viewModel.loadItems(genreId, countryId)
    }

    ///////////////////////////////////////////////////////////////////////////
    // Lazy properties
    ///////////////////////////////////////////////////////////////////////////

    private val favoritesUseCase by lazy {
        // A separate instance from the one given to the view model factory. It is used for the
        // favorite toggles in this fragment.
        RecentFavoritesUseCase(
            UserContentRepository(),
            PodcastsRepository,
            analyticsManager
        )
    }

    private val analyticsManager by lazy { MyApplication.getInstance().analyticsManager }
    private val billingModule by lazy { MyApplication.getInstance().billingModule }

    ///////////////////////////////////////////////////////////////////////////
    // Broadcast receivers
    ///////////////////////////////////////////////////////////////////////////

    private val purchaseListener = object : BillingModule.PurchaseListener {
        // The reload is posted to the main looper, so it runs on the main thread whatever thread
        // delivers the purchase callback.
        override fun onAppPurchased(skuPrice: AppSkuPrice?, isRestored: Boolean) {
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post { reloadListItems() }
        }
    }

    private val eventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action) {
                UserContentRepository.USER_SELECTED_UPDATE -> {
                    // A user content update refreshes the visible rows only in list mode. In grid
                    // mode it is ignored.
                    if (!isGridModeEnabled()) adapter?.updateAllViews()
                }
                ChangeListingTypeUseCase.LIST_PRESENTATION_TYPE_CHANGED -> {
                    // Re-reads the stored listing type, because the intent carries no value here.
                    listPresentationTypeChanged(isGridModeEnabled = isGridModeEnabled())
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Media Connection Listeners
    ///////////////////////////////////////////////////////////////////////////

    class ConnectionListener(private val owner: WeakReference<WorldPlayablesFilterListFragment>) :
        MyMediaBrowserConnection.ConnectionListener {
        /**
         * On connect, takes a snapshot of the current playback state and metadata, so the selected
         * item is right even if nothing changes afterwards.
         */
        override fun onConnected(mediaController: MediaControllerCompat) {
            owner.get()?.apply {
                isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.playbackState)
                currentPlayable = MediaMetadataUtils.fromMetadataToId(mediaController.metadata)
                adapter?.updateSelected(isPlaying, currentPlayable)
            }
        }

        /**
         * Clears both fields so no item stays marked as playing while disconnected.
         */
        override fun onDisconnected() {
            owner.get()?.apply {
                isPlaying = false
                currentPlayable = null
                adapter?.updateSelected(isPlaying, currentPlayable)
            }
        }
    }

    class DataListener(private val owner: WeakReference<WorldPlayablesFilterListFragment>) :
        MyMediaBrowserConnection.DataListener {
        /**
         * Updates only the playing flag and keeps the last known media id.
         */
        override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat) {
            owner.get()?.apply {
                isPlaying = PlaybackStateUtils.isLoadingOrPlaying(playbackState)
                adapter?.updateSelected(isPlaying, currentPlayable)
            }
        }

        /**
         * Updates only the media id and keeps the last known playing flag.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            owner.get()?.apply {
                currentPlayable = MediaMetadataUtils.fromMetadataToId(metadata)
                adapter?.updateSelected(isPlaying, currentPlayable)
            }
        }
    }

    private fun maskFullStoryElements() {
        // Unmasks the toolbar in FullStory recordings.
        FSWrapper.unmask(binding.toolbar)
    }

}
