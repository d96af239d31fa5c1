package com.tordato.countryradios.screens.search

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.RecyclerView
import com.tordato.countryradios.R
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.common.adapters.PlayableAdapters
import com.tordato.countryradios.screens.common.usecases.listingtype.GetListingTypeUseCase
import com.tordato.countryradios.screens.common.usecases.listingtype.ListingType

/**
 * The first results of one content type (argContentType: 1 stations, 2 podcasts) of the search
 * graph's SearchViewModel, with a link to all of them; hidden while there are none.
 */
open class SearchResultFragment(@LayoutRes layout: Int = R.layout.cr_fragment_search_results_short) : Fragment(layout) {
    protected val searchViewModel: SearchViewModel by navGraphViewModels(R.id.cr_nav_search_graph)
    protected val contentType get() = requireArguments().getInt("argContentType")
    private lateinit var adapter: SearchAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = PlayableAdapters.bindSearchAdapter(requireContext(), view.findViewById(listId()))
        adapter.onItemClicked = ::onItemClicked
        view.visibility = View.GONE
        searchViewModel.searchState.observe(viewLifecycleOwner) { request ->
            if (request is AppAsyncRequest.Success) {
                val resolved = request.data
                adapter.gridModeEnabled = GetListingTypeUseCase(requireActivity().application) == ListingType.GRID
                showResults(view, if (contentType == STATIONS) resolved.stations else resolved.podcasts)
            }
        }
    }

    open fun listId() = R.id.resultsShortList

    open fun showResults(view: View, items: List<Any>) {
        view.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.list_title).setText(if (contentType == STATIONS) R.string.search_stations else R.string.search_podcasts)
        view.findViewById<View>(R.id.showMoreResults).apply {
            visibility = if (items.size > SHORT_LIST_SIZE) View.VISIBLE else View.GONE
            setOnClickListener { searchViewModel.showMoreResults(contentType) }
        }
        setItems(items.take(SHORT_LIST_SIZE))
    }

    protected fun setItems(items: List<Any>) = adapter.setItems(requireContext(), items)

    open fun onItemClicked(item: Any) = searchViewModel.selectItem(item)

    companion object {
        const val STATIONS = 1
        const val PODCASTS = 2
        private const val SHORT_LIST_SIZE = 3

        fun newInstance(contentType: Int): Fragment =
            SearchResultFragment().apply { arguments = bundleOf("argContentType" to contentType) }
    }
}
