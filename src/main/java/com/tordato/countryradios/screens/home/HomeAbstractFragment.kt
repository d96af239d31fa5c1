/*
 * Hosts the home screen: a header with settings, search and a list/grid switch above a ViewPager
 * whose tabs are loaded remotely and labelled through a TabLayoutMediator. onViewCreated wires the
 * header, builds the pager adapter and mediator, registers the tab listener and then observes the
 * tab list and the activity's user actions. When tabs load, the adapter is refreshed and either a
 * pending deeplink tab is selected or the tab saved in preferences is restored, followed by any
 * pending tooltip. Tabs the user picks are saved by type key and reported to analytics and the
 * games repository; subclasses supply the Crashlytics label and the tab filter flag.
 */
package com.tordato.countryradios.screens.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.findNavController
import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.fragment.viewBinding
import com.garlano.fullstory.FSWrapper
import com.garlano.gamesapi.model.GameTopTabType
import com.garlano.gamesapi.repository.GamesRepository2
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.CrNavGraphMainDirections
import com.tordato.countryradios.R
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.databinding.CrFragmentHomeBinding
import com.tordato.countryradios.screens.common.tooltips.TooltipUtils
import com.tordato.countryradios.screens.common.usecases.listingtype.ChangeListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.GetListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType
import com.tordato.countryradios.screens.main.MainActivityViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.crashlytics.FirebaseCrashlytics

abstract class HomeAbstractFragment : Fragment() {

    /**
     * Only used inside the message of the exception recorded when loading the tabs fails.
     */
    abstract val crashlyticsTabName: String
    abstract val filterUserEntityTabs: Boolean

    private val activityViewModel: MainActivityViewModel by activityViewModels()
    /**
     * Created lazily on first access, so the subclass's filterUserEntityTabs must be readable by
     * then; the factory receives its value at that moment.
     */
    val viewModel: HomeTabsViewModel by viewModels {
        HomeTabsViewModel.Factory(
            filterUserEntityTabs,
            MyApplication.getInstance().homeTabsRepository
        )
    }
    /**
     * Pending deeplink request; it stays set until verifyDeeplinkSelection finds the adapter
     * holding tabs, then it is cleared whether or not a matching tab exists.
     */
    var deeplinkSelectTab: MainActivityViewModel.UserAction.DeeplinkSelectHomeTab? = null
    /**
     * Kept after it is shown, so every later successful tab load calls verifyTooltip and offers
     * the same tooltip again.
     */
    var tooltipHighlightTab: MainActivityViewModel.UserAction.TooltipHighlightHomeTab? = null

    var binding by viewBinding<CrFragmentHomeBinding>()

    private val analyticsManager: AnalyticsManager2 by lazy { MyApplication.getInstance().analyticsManager }
    private val gamesRepository: GamesRepository2 by lazy { MyApplication.getInstance().gamesRepository }

    /**
     * Nulled when the view is destroyed, so every use goes through a null-safe call and does
     * nothing between views.
     */
    var tabsPagerAdapter: HomeTabsPagerAdapter? = null
    /**
     * Starts true and is reset to true in onDestroyView, so the first onTabSelected callback of
     * each new view only clears the flag instead of saving a tab as the user's choice.
     */
    var ignoreTabsListener = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CrFragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // The fragment instance outlives its view, so this flag must be re-armed here for the next
        // view created by the same instance.
        ignoreTabsListener = true
        super.onDestroyView()
    }

    /**
     * Order matters: the adapter must exist before observeViewModels, because a Success result
     * calls updateTabs and selection logic through it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initTopButtons()
        initTabsLayout()
        registerTabLayoutListeners()
        observeViewModels()
        maskFullStoryElements()
    }

    private fun maskFullStoryElements() {
        // Keep the top bar and tabs visible in FullStory sessions
        FSWrapper.unmask(binding.dynamicHeader)
        FSWrapper.unmask(binding.crHomeTabs)
    }

    private fun initTopButtons(): MainActivityDynamicHeader = binding.dynamicHeader.apply {
        btnSettings.setOnClickListener {
            gamesRepository.registerPreferencesClick()
            findNavController().navigate(CrNavGraphMainDirections.actionGlobalToPreferences())
        }
        setOnSearchClickListener {
            activityViewModel.userClickedSearchBar()
        }

        // Listing Type
        val changeListing = ChangeListingTypeUseCase(
            application = requireActivity().application,
            analyticsManager = analyticsManager
        )
        listingType.setOnListTypeSelected { isGrid: Boolean ->
            changeListing.invoke(isGrid)
        }
        // Read once per view, so the switch shows the stored listing type each time the view is
        // created.
        val currentListingType = GetListingTypeUseCase(requireActivity().application)
        // The header receives true for grid, as the selection callback above reports isGrid;
        // the initial state is set without counting as a user interaction.
        listingType.setListType(
            currentListingType == ListingType.GRID,
            triggerListener = false
        )
    }

    fun initTabsLayout() {
        // The adapter is tied to the fragment's lifecycle and child fragment manager, while this
        // reference is dropped with the view.
        tabsPagerAdapter = HomeTabsPagerAdapter(childFragmentManager, lifecycle).also {
            observeOnDestroyView {
                tabsPagerAdapter = null
            }
        }
        binding.crHomeViewPager.adapter = tabsPagerAdapter
        // With auto refresh on, the mediator rebuilds the tabs when the adapter's data changes; a
        // title is empty if the adapter is already gone.
        TabLayoutMediator(binding.crHomeTabs, binding.crHomeViewPager, true) { tab, position ->
            tab.text = tabsPagerAdapter?.getItemTitle(position) ?: ""
        }.attach()
    }

    fun observeViewModels() {
        viewModel.remoteTabs.observe(viewLifecycleOwner) { remoteTabs ->
            when (remoteTabs) {
                AppAsyncRequest.Loading -> {
                    binding.tvError.visibility = View.GONE
                    binding.emptyContentShadow.visibility = View.VISIBLE
                    binding.crHomeProgress.visibility = View.VISIBLE
                    // INVISIBLE rather than GONE, so the tab area keeps its space while the
                    // progress indicator shows.
                    binding.crHomeTabsContainer.visibility = View.INVISIBLE
                }

                is AppAsyncRequest.Success -> {
                    // Tabs are updated first so the position lookups below see the new list.
                    tabsPagerAdapter?.updateTabs(remoteTabs.data)
                    // A pending deeplink wins over restoring the saved tab, and the tooltip is
                    // only checked on the restore path.
                    if (deeplinkSelectTab == null) {
                        // No deeplink selection pending, likely scenario
                        // Select last tab used
                        selectLastUsedTab()
                        verifyTooltip()
                    } else {
                        // Check if deeplink selection can be applied
                        verifyDeeplinkSelection()
                    }
                    binding.tvError.visibility = View.GONE
                    binding.emptyContentShadow.visibility = View.GONE
                    binding.crHomeProgress.visibility = View.GONE
                    binding.crHomeTabsContainer.visibility = View.VISIBLE
                }

                is AppAsyncRequest.Failed -> {
                    // The tab container keeps whatever visibility it had, and the cause is wrapped
                    // with the subclass's label before being sent to Crashlytics.
                    binding.crHomeProgress.visibility = View.GONE
                    binding.emptyContentShadow.visibility = View.VISIBLE
                    binding.tvError.apply {
                        text = getString(R.string.TRANS_NETWORK_ERROR)
                        visibility = View.VISIBLE
                    }
                    val ex =
                        RuntimeException(
                            "Unexpected error loading tabs ($crashlyticsTabName)",
                            remoteTabs.throwable
                        )
                    FirebaseCrashlytics.getInstance().recordException(ex)
                }
            }
        }

        // Observe external actions
        activityViewModel.userActions.observe(viewLifecycleOwner) {
            when (it) {
                MainActivityViewModel.UserAction.ClickedSearchBar -> Unit /* Ignored */
                is MainActivityViewModel.UserAction.ClickedItem -> Unit /* Ignored */
                is MainActivityViewModel.UserAction.DeeplinkSelectHomeTab -> {
                    // Keep the pending deeplink tab selection; it is applied now if the
                    // tabs are ready, otherwise once the home tabs are observed.
                    deeplinkSelectTab = it
                    // If the tabs are not loaded yet this returns with the request still pending,
                    // and the next Success result applies it.
                    verifyDeeplinkSelection()
                }

                is MainActivityViewModel.UserAction.TooltipHighlightHomeTab -> {
                    tooltipHighlightTab = it
                    verifyTooltip()
                }

                else -> Unit
            }
        }
    }

    fun registerTabLayoutListeners() {
        binding.crHomeTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Example: on a new view the flag is true, so the first selection event, even with
                // a tab, just sets it to false; later selections are saved.
                if (tab != null && !ignoreTabsListener) {
                    // Null when the adapter is gone or the position has no type, in which case
                    // nothing is saved or reported.
                    val type = tabsPagerAdapter?.getTabType(tab.position)
                    if (type != null) {
                        updateLastUsedTab(type, tab.text)
                    }
                } else {
                    ignoreTabsListener = false
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) = Unit
            override fun onTabReselected(tab: TabLayout.Tab?) = Unit
        })
    }

    /**
     * The saved type is looked up in the current tabs; with none saved the first non-user tab is
     * used instead.
     */
    fun selectLastUsedTab() {
        tabsPagerAdapter?.also { adapter ->
            var tabSelectedPosition: Int
            val savedTab =
                PreferencesHelpers.getStringSetting(
                    requireActivity().application,
                    R.string.pref_key_other_home_tab_key,
                    null
                )
            if (savedTab != null) {
                tabSelectedPosition = adapter.findTabWithType(savedTab)
            } else {
                // Default tab
                tabSelectedPosition = adapter.findFirstNonUserTab()
            }

            // Check nothing wrong happened
            if (tabSelectedPosition < 0 || tabSelectedPosition >= adapter.itemCount) {
                tabSelectedPosition = 0
            }
            // Jumps without animation, and only when the position differs, to avoid a redundant
            // page change.
            if (binding.crHomeViewPager.currentItem != tabSelectedPosition) {
                binding.crHomeViewPager.setCurrentItem(tabSelectedPosition, false)
            }
        }
    }

    /**
     * The type key is stored rather than the position, so the choice survives a change in tab
     * order.
     */
    fun updateLastUsedTab(type: String, name: CharSequence?) {
        PreferencesHelpers.setStringSetting(
            requireContext(),
            R.string.pref_key_other_home_tab_key,
            type
        )
        if (name != null) {
            analyticsManager.clickedHomeTab(name)
            val shouldRecordFirstSession =
                MyApplication.getInstance().appUsageTrackerModule.sessionsCount <= 1
            if (shouldRecordFirstSession) {
                analyticsManager.firstSessionAnyClick(
                    AnalyticsManager2.FirstSessionClicks.HomeTab(name.toString())
                )
            }
        }
        // Both top-country keys map to TOP_STATIONS; any type key not listed, such as a
        // user-defined tab, is reported as CUSTOM.
        gamesRepository.registerTopTabClick(
            when (type) {
                "FAVORITES" -> GameTopTabType.FAVORITES
                "RECENTS" -> GameTopTabType.RECENTS
                "NEAR_ME" -> GameTopTabType.NEAR_ME
                "REGIONAL_APP_COUNTRY_TOP",
                "COUNTRY_TOP" -> GameTopTabType.TOP_STATIONS
                else -> GameTopTabType.CUSTOM
            }
        )
    }

    /**
     * With no tab key the regional top tab is tried, then the country top tab; if neither exists
     * the page stays put but the request is still cleared.
     */
    fun verifyDeeplinkSelection() {
        val deeplinkTab = deeplinkSelectTab ?: return
        tabsPagerAdapter?.also { adapter ->
            if (adapter.itemCount <= 0) return /* Tabs count not yet valid */
            val tabKey = deeplinkTab.tabKey
            var tabSelectedPosition: Int
            if (tabKey == null) {
                tabSelectedPosition = adapter.findTabWithType("REGIONAL_APP_COUNTRY_TOP")
                if (tabSelectedPosition == -1) {
                    tabSelectedPosition = adapter.findTabWithType("COUNTRY_TOP")
                }
            } else {
                tabSelectedPosition = adapter.findTabWithType(tabKey)
            }
            if (tabSelectedPosition != -1) {
                // Unlike the restore path this uses the default smooth scroll.
                binding.crHomeViewPager.setCurrentItem(tabSelectedPosition)
            }
            deeplinkSelectTab = null
        }
    }

    /**
     * Runs after each successful tab load and whenever a tooltip request arrives.
     */
    fun verifyTooltip() {
        tooltipHighlightTab?.also {
            showTooltipHomeTab(it)
        }
    }

    fun showTooltipHomeTab(tab: MainActivityViewModel.UserAction.TooltipHighlightHomeTab) {
        val adapter = tabsPagerAdapter ?: return
        val highlight = tab.type
        // The tab to highlight is given by key, by name or by position, in that order
        val position = when {
            // Example: a request with both a key and a name is matched by key only; a position is
            // taken as given.
            highlight.tabKey != null -> adapter.findTab { it.type == highlight.tabKey }
            highlight.tabName != null -> adapter.findTab { it.title == highlight.tabName }
            else -> highlight.tabPosition ?: return
        }
        if (position != -1) {
            val tabAt = binding.crHomeTabs.getTabAt(position)
            // getTabAt gives null for an out-of-range position, and no tooltip is shown for the
            // tab that is already selected.
            if (tabAt != null && binding.crHomeViewPager.currentItem != position) {
                TooltipUtils.showTooltip(
                    this,
                    tab.message,
                    R.drawable.icon_stations_white,
                    tabAt.view,
                    tab.preferenceName
                ) {
                    // Acting on the tooltip switches the pager to the highlighted tab.
                    binding.crHomeViewPager.setCurrentItem(position)
                }
            }
        }
    }
}
