package com.tordato.countryradios.screens.search

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.main.MainActivityViewModel

/** All the results of one content type (argContentType) of the search; a tap plays or opens one. */
class SearchResultsFullFragment : SearchResultFragment(R.layout.cr_fragment_search_results_full) {
    private val activityViewModel: MainActivityViewModel by activityViewModels()

    override fun listId() = R.id.resultsFullList

    override fun showResults(view: View, items: List<Any>) {
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(if (contentType == STATIONS) R.string.search_stations else R.string.search_podcasts)
            setNavigationIcon(R.drawable.cr_grid_action_back)
            setNavigationOnClickListener { findNavController().navigateUp() }
        }
        view.visibility = View.VISIBLE
        view.findViewById<View>(R.id.pb_loading).visibility = View.GONE
        view.findViewById<View>(R.id.tvEmptyMessage).visibility = if (items.isEmpty()) View.VISIBLE else View.INVISIBLE
        setItems(items)
    }

    override fun onItemClicked(item: Any) = activityViewModel.userClickedItem(item as UserSelectable, null)
}
