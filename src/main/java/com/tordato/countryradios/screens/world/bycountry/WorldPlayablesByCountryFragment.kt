/*
 * Shows a list of countries with their station counts, taken from a view model shared across the
 * main navigation graph, and opens a filtered list when a row is tapped. onCreateView inflates the
 * binding, and onViewCreated wires the header buttons and the RecyclerView. Observation of the
 * view model starts in verifyObserveViewModel, which is called from onViewCreated and also from an
 * activity onStart callback registered in onAttach. It goes ahead only once the activity is at
 * least CREATED and the view exists. The state of the countries request decides whether the
 * progress bar, the list or the empty text is shown.
 */
package com.tordato.countryradios.screens.world.bycountry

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
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.fragment.viewBinding
import com.garlano.fullstory.FSWrapper
import com.garlano.fullstory.page.FSWrapperPage
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.tordato.countryradios.CrNavGraphMainDirections
import com.tordato.countryradios.R
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.databinding.CrFragmentListWithStationsCountBinding
import com.tordato.countryradios.screens.common.adapters.simple.ListWithStationsCountAdapter
import com.tordato.countryradios.screens.main.MainActivityViewModel

class WorldPlayablesByCountryFragment : Fragment() {

    /**
     * Created in initRecyclerView and set to null when the view is destroyed, so code outside the
     * view's lifetime must reach it with ?. calls.
     */
    var adapter: ListWithStationsCountAdapter? = null
    var fsPage: FSWrapperPage? = null
    /**
     * True from the first successful observeViewModel call until the view is destroyed; it keeps a
     * second verifyObserveViewModel call from adding a duplicate LiveData observer.
     */
    var isObservingNavGraph = false

    private val analyticsManager: AnalyticsManager2 by lazy { MyApplication.instance.analyticsManager }
    private val gamesRepository by lazy { MyApplication.instance.gamesRepository }

    var binding: CrFragmentListWithStationsCountBinding by viewBinding()

    private val activityViewModel: MainActivityViewModel by activityViewModels()

    /**
     * Scoped to the cr_nav_graph_main back stack entry, so the same instance, and its loaded
     * countries, outlives this fragment while that graph stays on the back stack.
     */
    val viewModel: WorldPlayablesByCountryViewModel by navGraphViewModels(R.id.cr_nav_graph_main) {
        WorldPlayablesByCountryViewModel.Factory(
            repository = CountryContentRepository(
                GetLastLocationAny
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The viewBinding delegate must be assigned here, before onViewCreated or any other method
        // reads binding.
        binding = CrFragmentListWithStationsCountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        binding.listTitle.text = getString(R.string.TRANS_MENU_ROW_STATIONS_COUNTRY)

        // A fresh page is made for each view; onResume and onPause start and end it, and they do
        // nothing while it is still null.
        fsPage = FSWrapper.page("World by Country")
        initTopButtons()
        initRecyclerView()

        // If both conditions already hold at this point, observation starts now; otherwise the
        // onStart callback from onAttach tries again.
        verifyObserveViewModel()

        maskFullStoryElements()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The nav graph view model may only be observed once the activity has started
        val activityLifecycle = requireActivity().lifecycle
        activityLifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                // The observer removes itself first so that it fires only once for each attach.
                activityLifecycle.removeObserver(this)
                verifyObserveViewModel()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        analyticsManager.viewedWorldRadiosByCountry()
        fsPage?.started()
    }

    override fun onPause() {
        super.onPause()
        fsPage?.ended()
    }

    private fun initTopButtons(): MainActivityDynamicHeader {
        val dynamicHeader = binding.dynamicHeader

        binding.ibBack.setOnClickListener {
            dynamicHeader.findNavController().navigateUp()
        }
        dynamicHeader.btnSettings.setOnClickListener {
            gamesRepository.registerPreferencesClick()
            val action = CrNavGraphMainDirections.actionGlobalToPreferences()
            dynamicHeader.findNavController().navigate(action)
        }
        dynamicHeader.setOnSearchClickListener {
            activityViewModel.userClickedSearchBar()
        }

        // This screen has no listing type, so that header control is removed from the layout
        // entirely.
        dynamicHeader.listingType.visibility = View.GONE

        return dynamicHeader
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        adapter = ListWithStationsCountAdapter { item, position ->
            val navController = findNavController()

            // Only the first session is reported: a count of 0 or 1 logs the click, and a count of
            // 2 or more skips it.
            if (MyApplication.instance.appUsageTrackerModule.sessionsCount <= 1) {
                MyApplication.instance.analyticsManager.firstSessionAnyClick(
                    AnalyticsManager2.FirstSessionClicks.WorldByCountry
                )
            }

            // No genre is passed, only the tapped country's id, converted to a string, and its
            // name.
            navController.navigate(
                WorldPlayablesByCountryFragmentDirections.actionWorldPlayablesByCountryFragmentToWorldPlayablesFilterListFragment(
                    argGenreId = null,
                    argCountryId = item.id.toString(),
                    argName = item.name
                )
            )
        }
        // Dropped with the view so the adapter is not kept alive past the view it was attached to;
        // observers use adapter?.items for this reason.
        observeOnDestroyView {
            adapter = null
        }

        binding.rvItems.layoutManager = layoutManager
        binding.rvItems.adapter = adapter
        // Lets the RecyclerView skip a relayout of its own size when the adapter's contents
        // change.
        binding.rvItems.setHasFixedSize(true)
    }

    fun verifyObserveViewModel() {
        if (requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) && view != null) {
            if (isObservingNavGraph) {
                return
            }
            observeViewModel()
            isObservingNavGraph = true

            // Resetting the flag lets a view recreated later, for example after returning from the
            // back stack, register a new observer on its own viewLifecycleOwner.
            observeOnDestroyView {
                isObservingNavGraph = false
            }
        }
    }

    private fun observeViewModel() {
        // The observer is bound to the view's lifecycle, so it is removed when the view is
        // destroyed, at the same time as the flag reset.
        viewModel.countries.observe(viewLifecycleOwner) { request ->
            if (request is AppAsyncRequest.Loading) {
                binding.pbLoading.visibility = View.VISIBLE
                binding.rvItems.visibility = View.GONE
                binding.tvEmpty.visibility = View.INVISIBLE
            } else if (request is AppAsyncRequest.Success) {
                binding.pbLoading.visibility = View.INVISIBLE
                binding.rvItems.visibility = View.VISIBLE
                binding.tvEmpty.visibility = View.INVISIBLE
                // A ?. call is used here because the adapter may already have been cleared by the
                // destroy-view callback.
                adapter?.items = request.data
            } else if (request is AppAsyncRequest.Failed) {
                binding.pbLoading.visibility = View.INVISIBLE
                binding.rvItems.visibility = View.GONE
                binding.tvEmpty.visibility = View.VISIBLE
            }
        }
    }

    private fun maskFullStoryElements() {
        // Unmasks the header so that session recordings capture its contents.
        FSWrapper.unmask(binding.dynamicHeader)
    }
}
