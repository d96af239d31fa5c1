/*
 * Builds the navigation action that opens RegionDetailFragment, storing the id and name under that
 * fragment's own ARG keys so both sides read the same names.
 */
package com.tordato.countryradios.screens.regions

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.tordato.countryradios.R

/** From the regions list to a region's stations. */
class RegionsListFragmentDirections private constructor() {
    companion object {
        /**
         * Each call makes a new NavDirections with its own bundle.
         */
        fun actionToRegionDetailFragment(id: Long, name: String): NavDirections = object : NavDirections {
            override val actionId = R.id.action_to_regionDetailFragment
            override val arguments = bundleOf(RegionDetailFragment.ARG_ID to id, RegionDetailFragment.ARG_NAME to name)
        }
    }
}
