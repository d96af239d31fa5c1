/*
 * Builds navigation directions without arguments for the two actions from the world tab, to the
 * by-genre and by-country screens. The private constructor leaves only the companion functions.
 */
package com.tordato.countryradios.screens.world

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.tordato.countryradios.R

class WorldPlayablesFragmentDirections private constructor() {

    companion object {

        fun actionTabWorldToWorldPlayablesByGenreFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_tab_world_to_worldPlayablesByGenreFragment)
        }

        fun actionTabWorldToWorldPlayablesByCountryFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_tab_world_to_worldPlayablesByCountryFragment)
        }
    }
}
