/*
 * Shows one home tab's items through a HomeTabItemViewModel built with the application's tabs
 * repository, a location-based content repository and a favorites use case. The tab type is read
 * from the argument that newInstance sets. The empty text depends on that type, and favorite
 * toggles and screen starts are passed on to the view model.
 */
package com.tordato.countryradios.screens.home.tabitem

import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.R
import com.tordato.countryradios.screens.common.PlayablesListFragment

/** One home tab: the list of its type that [HomeTabItemViewModel] loads. */
class HomeTabItemFragment : PlayablesListFragment(R.layout.cr_fragment_home_tab_item) {
    /**
     * Throws if the fragment was created without newInstance, since both the argument bundle and
     * the string are required.
     */
    private val tabType get() = requireArguments().getString(ARG_TAB_TYPE)!!

    private val viewModel: HomeTabItemViewModel by viewModels {
        val application = MyApplication.getInstance()
        HomeTabItemViewModel.Factory(tabType, application.homeTabsRepository, CountryContentRepository(GetLastLocationAny),
            RecentFavoritesUseCase(UserContentRepository(), PodcastsRepository, application.analyticsManager))
    }

    override val items get() = viewModel.items

    override val emptyText get() = when (tabType) {
        HomeTabItemType.Favorites.type -> R.string.TRANS_HOME_EMPTY_FAVORITES
        HomeTabItemType.Recents.type -> R.string.TRANS_HOME_EMPTY_RECENTS
        HomeTabItemType.NearMe.type -> R.string.TRANS_HOME_EMPTY_NEAR_ME
        else -> super.emptyText
    }

    override fun userSelectableChanged() {
        // Favorites and recents tabs reload their own list, because a changed entity can add or
        // remove rows there. Other tabs use the base behavior.
        if (HomeTabItemType.isUserEntity(tabType)) viewModel.loadItems() else super.userSelectableChanged()
    }

    override fun toggleFavorite(item: UserSelectable) {
        viewModel.toggleFavorite(item)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the view model hears of each return to the screen, not only the
        // first.
        viewModel.onScreenStarted()
    }

    companion object {
        private const val ARG_TAB_TYPE = "tab_type"

        fun newInstance(tabType: String) = HomeTabItemFragment().apply { arguments = bundleOf(ARG_TAB_TYPE to tabType) }
    }
}
