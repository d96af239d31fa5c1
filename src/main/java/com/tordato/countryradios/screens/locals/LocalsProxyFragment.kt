/*
 * Shows a loading placeholder while a view model checks whether the country has stations grouped
 * by region, then forwards to either the regions tab or the near-me tab. The view model is scoped
 * to the main navigation graph, so other destinations in that graph get the same instance.
 */
package com.tordato.countryradios.screens.locals

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.tordato.countryradios.R

class LocalsProxyFragment: Fragment() {
    /**
     * The factory lambda runs only when the graph's store has no instance yet.
     */
    val viewModel by navGraphViewModels<LocalsProxyViewModel>(R.id.cr_nav_graph_main) {
        LocalsProxyViewModel.Factory(CountryContentRepository(GetLastLocationAny))
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.loading_placeholder, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        
        val navController = findNavController()
        // Observes with the fragment itself as owner because no view exists yet in onAttach; true
        // goes to regions, false to near me.
        viewModel.hasRegionsToShow.observe(this) { hasRegionsToShow ->
            val action = if (hasRegionsToShow) {
                LocalsProxyFragmentDirections.actionTabLocalsToTabLocalsRegions()
            } else {
                LocalsProxyFragmentDirections.actionTabLocalsToTabLocalsNearMe()
            }
            navController.navigate(action)
        }
    }
}
