/*
 * Builds the navigation actions out of the search screen, each one an Action pairing an action id
 * with its argument bundle.
 */
package com.tordato.countryradios.screens.search

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.R

class SearchFragmentDirections private constructor() {
    /**
     * One private class serves every direction, so each factory only picks the id and fills the
     * bundle.
     */
    private data class Action(override val actionId: Int, override val arguments: Bundle) : NavDirections

    companion object {
        /** The full results of one content type: 1 stations, 2 podcasts. */
        fun actionToSearchResultsFullFragment(argContentType: Int): NavDirections =
            Action(R.id.action_to_searchResultsFullFragment, bundleOf("argContentType" to argContentType))

        /**
         * bundleOf throws IllegalArgumentException for a value it cannot put in a Bundle, so
         * Podcast must be a type it accepts.
         */
        fun actionSearchFragmentToPodcastDetailFragment(argPodcast: Podcast): NavDirections =
            Action(R.id.action_searchFragment_to_podcastDetailFragment, bundleOf("argPodcast" to argPodcast))
    }
}
