/*
 * Creates a SearchViewModel from the repositories and favorites use case it holds.
 */
package com.tordato.countryradios.screens.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlano.gamesapi.repository.GamesRepository2
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.search.SearchRepositoryImpl
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase

class SearchViewModelFactory(
    private val searchRepository: SearchRepositoryImpl,
    private val countryContentRepository: CountryContentRepository,
    private val favoritesUseCase: RecentFavoritesUseCase,
    gamesRepository: GamesRepository2,
) : ViewModelProvider.Factory {
    /**
     * create returns a SearchViewModel whatever modelClass asks for, so this factory may only be
     * asked for that class; any other type fails with ClassCastException at the caller.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SearchViewModel(searchRepository, countryContentRepository, favoritesUseCase) as T
}
