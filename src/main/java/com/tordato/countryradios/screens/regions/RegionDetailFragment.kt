/*
 * Shows the stations of one region, read from the id and name arguments that
 * RegionsListFragmentDirections packs. The view model is built on first read by a factory whose
 * initializer reads the id, so the arguments must be set before then. The toolbar sends search to
 * the activity-scoped view model and the list or grid choice to ChangeListingTypeUseCase.
 */
package com.tordato.countryradios.screens.regions

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.fragment.findNavController
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.common.PlayablesListFragment
import com.tordato.countryradios.screens.common.usecases.listingtype.ChangeListingTypeUseCase
import com.tordato.countryradios.screens.main.MainActivityViewModel
import com.garlano.ituner.MyApplication

/** A region's stations, under a toolbar with its name, back, search and the list/grid choice. */
class RegionDetailFragment : PlayablesListFragment(R.layout.cr_fragment_region_detail) {
    /**
     * The factory runs only when no ListViewModel exists yet in this fragment's ViewModelStore, so
     * the region id is read once and the model outlives configuration changes. requireArguments
     * throws if the fragment was created without a bundle.
     */
    private val viewModel: ListViewModel by viewModels {
        viewModelFactory {
            initializer {
                val regionId = requireArguments().getLong(ARG_ID)
                // The repository call is wrapped in a lambda handed to ListViewModel rather than
                // run here; the id and -1 are passed as they are.
                ListViewModel { CountryContentRepository(GetLastLocationAny).getStationsFromRegion(regionId, -1) }
            }
        }
    }
    /**
     * Scoped to the activity, so this is the same instance the activity and its other fragments
     * share; search clicks are handed to it rather than handled here.
     */
    private val activityViewModel: MainActivityViewModel by activityViewModels()

    /**
     * A getter, so each read goes to the view model; the first read creates it.
     */
    override val items get() = viewModel.items

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new use case is made on each view creation, with the analytics manager taken from the
        // application singleton.
        val changeListingType = ChangeListingTypeUseCase(requireActivity().application, MyApplication.getInstance().analyticsManager)
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            // A missing name argument gives null, which leaves the toolbar without a title.
            title = requireArguments().getString(ARG_NAME)
            setNavigationOnClickListener { findNavController().navigateUp() }
            inflateMenu(R.menu.cr_menu_region_detail)
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.action_search -> activityViewModel.userClickedSearchBar()
                    R.id.action_listing_type_list -> changeListingType(false)
                    R.id.action_listing_type_grid -> changeListingType(true)
                }
                // Returning true marks every menu click as handled, including ids that match no
                // branch above.
                true
            }
        }
    }

    companion object {
        /**
         * The keys RegionsListFragmentDirections writes with; changing one side alone makes
         * getLong fall back to 0.
         */
        const val ARG_ID = "id"
        const val ARG_NAME = "name"
    }
}
