package com.tordato.countryradios.screens.search

/** What the search results ask the search screen to do. */
sealed class SearchUiActions {
    /**
     * contentType is SearchResultFragment.STATIONS or PODCASTS.
     */
    data class ShowMoreResults(val contentType: Int) : SearchUiActions()

    /** A station or episode (a Playable) to play, or a Podcast to open. */
    data class SelectedListItem(val item: Any) : SearchUiActions()
}
