/*
 * Shows the regions screen: a header with settings and search actions, a RecyclerView of regions,
 * a progress bar and an empty view, all driven by regionsList in a view model scoped to
 * cr_nav_graph_main. That view model can be observed only once this view exists and the activity
 * is at least CREATED. So verifyObserveViewModel is called from both onViewCreated and an activity
 * onCreate observer, and isObservingNavGraph, reset when the view is destroyed, allows one
 * observation per view. Tapping a region opens its detail screen.
 */
package com.tordato.countryradios.screens.regions

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.fragment.viewBinding
import com.garlano.fullstory.FSWrapper
import com.garlano.fullstory.page.FSWrapperPage
import com.garlano.gamesapi.repository.GamesRepository2
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.repositories.model.RegionData
import com.tordato.countryradios.CrNavGraphMainDirections
import com.tordato.countryradios.R
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.databinding.CrFragmentRegionsListBinding
import com.tordato.countryradios.screens.main.MainActivityViewModel

class RegionsListFragment : Fragment() {

    private val analyticsManager: AnalyticsManager2 by lazy {
        MyApplication.getInstance().analyticsManager
    }

    private val gamesRepository: GamesRepository2 by lazy {
        MyApplication.getInstance().gamesRepository
    }

    var binding: CrFragmentRegionsListBinding by viewBinding()
    /**
     * Cleared when the view is destroyed, so adapter?.setItems does nothing while no view exists.
     */
    private var adapter: RegionsListAdapter? = null
    private var fsPage: FSWrapperPage? = null
    /**
     * True once observeViewModel has run for the current view; reset on view destroy so the next
     * view observes again.
     */
    private var isObservingNavGraph: Boolean = false

    private val activityViewModel: MainActivityViewModel by activityViewModels()
    /**
     * Lives as long as the cr_nav_graph_main back stack entry, so loaded regions outlast this
     * fragment's view.
     */
    val viewModel: RegionsListViewModel by navGraphViewModels(R.id.cr_nav_graph_main)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = CrFragmentRegionsListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        fsPage = FSWrapper.page("Local")

        initTopButtons()
        initRecyclerView()
        // Covers the order where the activity is already created before this view exists;
        // onAttach's observer covers the opposite order.
        verifyObserveViewModel()

        this.maskFullStoryElements()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activityLifecycle = requireActivity().lifecycle
        // The nav graph view model can only be observed once the activity has been created
        activityLifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // Removing itself at the first onCreate means this observer fires at most once per
                // attach.
                activityLifecycle.removeObserver(this)
                // If the view does not exist yet, this returns without observing, and
                // onViewCreated retries.
                this@RegionsListFragment.verifyObserveViewModel()
            }
        })
    }

    override fun onResume() {
        super.onResume()

        analyticsManager.viewedRegionList()

        fsPage?.started()
    }

    override fun onPause() {
        super.onPause()
        fsPage?.ended()
    }

    private fun initTopButtons(): MainActivityDynamicHeader {
        return binding.dynamicHeader.apply {
            this.btnSettings.setOnClickListener {
                gamesRepository.registerPreferencesClick()
                // The NavController is found from the header view through the view hierarchy.
                this.findNavController().navigate(CrNavGraphMainDirections.actionGlobalToPreferences())
            }
            this.setOnSearchClickListener {
                activityViewModel.userClickedSearchBar()
            }
            this.listingType.visibility = View.GONE
        }
    }

    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        this.adapter = RegionsListAdapter().apply {
            // Registered for each view, so the adapter reference is dropped together with the view
            // it belongs to.
            this@RegionsListFragment.observeOnDestroyView { this@RegionsListFragment.adapter = null }

            this.itemClickListener = object : RegionsListAdapter.ItemClickedListener {
                override fun onItemClicked(region: RegionData, position: Int) {
                    this@RegionsListFragment.findNavController().run {
                        // A tap that arrives after navigation has already left the regions tab,
                        // such as a quick second tap, is ignored here.
                        if (this.currentDestination?.id == R.id.tab_locals_regions) {
                            MyApplication.getInstance().run {
                                // A sessionsCount of 0 or 1 counts as the first session; for
                                // example, 1 logs the event and 2 does not.
                                if (this.appUsageTrackerModule.sessionsCount <= 1) {
                                    this.analyticsManager.firstSessionAnyClick(AnalyticsManager2.FirstSessionClicks.RegionListDetail)
                                }
                            }

                            this.navigate(
                                RegionsListFragmentDirections.actionToRegionDetailFragment(
                                    region.id, region.name
                                )
                            )
                        }
                    }
                }
            }
        }

        binding.regionsList.apply {
            this.layoutManager = linearLayoutManager
            this.adapter = this@RegionsListFragment.adapter
            this.setHasFixedSize(true)
        }
    }

    internal fun verifyObserveViewModel() {
        // All three must hold: activity at least CREATED, view present, and not already observing
        // for this view.
        if (
            requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) &&
            this.view != null &&
            this.isObservingNavGraph.not()
        ) {
            this.observeViewModel()
            this.isObservingNavGraph = true

            // Resets the flag with the view so that a recreated view registers against its new
            // viewLifecycleOwner.
            this.observeOnDestroyView {
                isObservingNavGraph = false
            }
        }
    }

    private fun RegionsListFragment.observeViewModel() {
        // Tied to viewLifecycleOwner, so the observer stops with the view; LiveData hands its
        // latest value to a new observer, so a recreated view shows the current state at once.
        viewModel.regionsList.observe(viewLifecycleOwner, { result ->
            when (result) {
                is AppAsyncRequest.Loading -> {
                    binding.pbLoading.visibility = View.VISIBLE
                    binding.regionsList.visibility = View.GONE
                    binding.tvEmpty.visibility = View.INVISIBLE
                }
                is AppAsyncRequest.Success -> {
                    binding.pbLoading.visibility = View.INVISIBLE
                    binding.regionsList.visibility = View.VISIBLE
                    binding.tvEmpty.visibility = View.INVISIBLE

                    // An empty Success list still shows the list, not tvEmpty; tvEmpty appears
                    // only on Failed.
                    adapter?.setItems(result.data)
                }
                is AppAsyncRequest.Failed -> {
                    binding.pbLoading.visibility = View.INVISIBLE
                    binding.regionsList.visibility = View.GONE
                    binding.tvEmpty.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun maskFullStoryElements() {
        // Applied on every onViewCreated, since each view brings a new header.
        FSWrapper.unmask(binding.dynamicHeader)
    }
}
