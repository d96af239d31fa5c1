/*
 * Two instances of this fragment show the favorites and the recents of one shared view model,
 * picked by the fragment's tag. followsApp is false, so the player highlight and the list form
 * come from that view model's LiveData and not from the base class's own connection and
 * broadcasts.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.common.PlayablesListFragment

/** The favorites, or the recents where its tag says so, of the [FavoritesRecentsFragment] around it. */
class FavoritesRecentsListFragment : PlayablesListFragment(R.layout.cr_fragment_home_tab_item) {
    /**
     * The owner is the parent fragment, so both instances share one view model.
     */
    private val viewModel: FavoritesRecentsViewModel by viewModels(ownerProducer = { requireParentFragment() })
    /**
     * Any tag other than "recents" shows the favorites.
     */
    private val showsRecents get() = tag == "recents"

    override val items get() = if (showsRecents) viewModel.recents else viewModel.favorites
    override val emptyText get() = if (showsRecents) R.string.TRANS_HOME_EMPTY_RECENTS else R.string.TRANS_HOME_EMPTY_FAVORITES
    override val followsApp get() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Unpacks the view model's (isPlaying, current) pair into the adapter's highlight.
        viewModel.playerState.observe(viewLifecycleOwner) { (isPlaying, current) -> adapter?.updateSelected(isPlaying, current) }
        viewModel.isGrid.observe(viewLifecycleOwner) { listPresentationTypeChanged() }
    }
}
