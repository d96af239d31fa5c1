/*
 * Shows a list of genres fed by a view model that is scoped to the main navigation graph. Tapping
 * a row opens the filter-list screen with that row's id and name. The view model's genres state
 * switches between a progress bar, the list and an empty view. Observation can start in two
 * places: onViewCreated, or an activity onStart callback registered in onAttach. A flag that is
 * cleared when the view is destroyed stops the same view from registering twice.
 */
package com.tordato.countryradios.screens.world.bygenre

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

class WorldPlayablesByGenreFragment : Fragment() {

    private val analyticsManager by lazy { MyApplication.instance.analyticsManager }
    private val gamesRepository by lazy { MyApplication.instance.gamesRepository }
    private var binding: CrFragmentListWithStationsCountBinding by viewBinding()
    private val activityViewModel: MainActivityViewModel by activityViewModels()
    /**
     * Scoping to cr_nav_graph_main keeps one instance for as long as that graph is on the back
     * stack, so loaded genres survive moving to the filter screen and back. The factory lambda
     * runs only when that scoped instance is first created.
     */
    val viewModel: WorldPlayablesByGenreViewModel by navGraphViewModels(R.id.cr_nav_graph_main) { WorldPlayablesByGenreViewModel.Factory(
        CountryContentRepository(GetLastLocationAny)
    ) }
    private var adapter: ListWithStationsCountAdapter? = null
    /**
     * True while the current view has an observer on genres; it is reset when the view is
     * destroyed so a recreated view can observe again.
     */
    private var isObservingNavGraph = false
    /**
     * Stays null until onViewCreated, which is why onResume and onPause use safe calls.
     */
    private var fsPage: FSWrapperPage? = null

    // ----------------------------------------------------
    // region Page
    // ----------------------------------------------------

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = CrFragmentListWithStationsCountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.listTitle.text = getString(R.string.TRANS_MENU_ROW_STATIONS_GENRE)
        fsPage = FSWrapper.page("World by Genre")

        initTopButtons()
        // The adapter must exist before observing, because a Success value goes through
        // adapter?.items and would be skipped if the adapter were still null.
        initRecyclerView()
        verifyObserveViewModel()
        maskFullStoryElements()
    }

    // Retries the view model observation once the activity has started
    override fun onAttach(context: Context) {
        super.onAttach(context)

        val lifecycle = requireActivity().lifecycle
        // If the activity is already started, the lifecycle brings the new observer up to date and
        // onStart fires right away, possibly before any view exists; the view != null check in
        // verifyObserveViewModel covers that case.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                // Removing itself first makes this a one-shot callback for each attach.
                lifecycle.removeObserver(this)

                verifyObserveViewModel()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each return to this screen is reported again.
        analyticsManager.viewedWorldRadiosByGenre()
        fsPage?.started()
    }

    override fun onPause() {
        super.onPause()
        fsPage?.ended()
    }

    // endregion Page

    // ----------------------------------------------------
    // region Setup
    // ----------------------------------------------------

    private fun initTopButtons(): MainActivityDynamicHeader {
        val dynamicHeader = binding.dynamicHeader

        binding.ibBack.setOnClickListener {
            dynamicHeader.findNavController().navigateUp()
        }

        dynamicHeader.btnSettings.setOnClickListener {
            gamesRepository.registerPreferencesClick()
            val directions = CrNavGraphMainDirections.actionGlobalToPreferences()
            dynamicHeader.findNavController().navigate(directions)
        }

        dynamicHeader.setOnSearchClickListener {
            activityViewModel.userClickedSearchBar()
        }

        dynamicHeader.listingType.visibility = View.GONE

        // Callers currently ignore this return value.
        return dynamicHeader
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.VERTICAL, false
        )

        adapter = ListWithStationsCountAdapter { item, adapterPosition ->
            val navController = findNavController()

            MyApplication.instance.let {
                // Counts as a first-session click when sessionsCount is 0 or 1.
                if (it.appUsageTrackerModule.sessionsCount <= 1)
                    it.analyticsManager.firstSessionAnyClick(AnalyticsManager2.FirstSessionClicks.WorldByGenre)
            }

            // The id is passed as a string, and the second argument is always null from this
            // screen.
            navController.navigate(
                WorldPlayablesByGenreFragmentDirections.actionWorldPlayablesByGenreFragmentToWorldPlayablesFilterListFragment(
                    item.id.toString(), null, item.name
                )
            )
        }
        // Clears the adapter reference with the view so the fragment does not keep it after the
        // view is destroyed.
        observeOnDestroyView { adapter = null }

        binding.rvItems.layoutManager = layoutManager
        binding.rvItems.adapter = adapter
        binding.rvItems.setHasFixedSize(true)
    }

    // endregion Setup

    // ----------------------------------------------------
    // region ViewModel
    // ----------------------------------------------------

    private fun verifyObserveViewModel() {
        // Observe only once per view, and only when the activity is at least created
        if (requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) &&
            view != null &&
            !isObservingNavGraph
        ) {
            observeViewModel()
            isObservingNavGraph = true
            // Without this reset, a fragment that comes back from the back stack with a new view
            // would never observe again.
            observeOnDestroyView { isObservingNavGraph = false }
        }
    }

    private fun observeViewModel() {
        // Binding to viewLifecycleOwner removes the observer when the view goes. A new observer is
        // given the latest value at once, so cached genres show without another load.
        viewModel.genres.observe(viewLifecycleOwner) { genresLoadEvent ->
            if (genresLoadEvent is AppAsyncRequest.Loading) {
                binding.pbLoading.visibility = View.VISIBLE
                binding.rvItems.visibility = View.GONE
                // INVISIBLE rather than GONE keeps the empty text's layout space while loading.
                binding.tvEmpty.visibility = View.INVISIBLE
            } else if (genresLoadEvent is AppAsyncRequest.Success) {
                binding.pbLoading.visibility = View.INVISIBLE
                binding.rvItems.visibility = View.VISIBLE
                binding.tvEmpty.visibility = View.INVISIBLE
                adapter?.items = genresLoadEvent.data
            } else if (genresLoadEvent is AppAsyncRequest.Failed) {
                binding.pbLoading.visibility = View.INVISIBLE
                binding.rvItems.visibility = View.GONE
                // Any state other than these three leaves the visibilities as they were.
                binding.tvEmpty.visibility = View.VISIBLE
            }
        }
    }

    // endregion ViewModel

    // ----------------------------------------------------
    // region FullStory
    // ----------------------------------------------------

    private fun maskFullStoryElements() {
        // Only the dynamic header is passed to unmask; the list and the other views are left as
        // they are.
        FSWrapper.unmask(binding.dynamicHeader)
    }

    // endregion FullStory
}
