/*
 * Builds the NavDirections that pair an action ID from the main navigation graph with its argument
 * Bundle, for moving to the search, podcast detail, favorites reordering and preferences screens.
 * Callers go through the companion factory methods. The search and reorder actions carry no
 * arguments and use ActionOnlyNavDirections. The podcast and preferences actions are data classes
 * whose arguments getter builds a new Bundle on every read.
 */
package com.tordato.countryradios

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import java.io.Serializable

abstract class CrNavGraphMainDirections {
    data class ActionToPodcastDetailFragment(val argPodcast: Podcast) :
        NavDirections {
        override val actionId: Int
            get() = R.id.action_to_podcastDetailFragment
        override val arguments: Bundle
            get() {
                val __result = Bundle()
                // The Podcast type is tested at runtime, and Parcelable wins when it implements
                // both. If it implements neither, reading arguments throws, so the podcast is
                // never dropped without notice.
                if (Parcelable::class.java.isAssignableFrom(Podcast::class.java)) {
                    __result.putParcelable("argPodcast", this.argPodcast as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Podcast::class.java)) {
                    __result.putSerializable("argPodcast", this.argPodcast as Serializable)
                } else {
                    throw UnsupportedOperationException(Podcast::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                return __result
            }
    }

    data class ActionGlobalToPreferences(val ARGPREFERENCESRES: Int) :
        NavDirections {
        override val actionId: Int
            get() = R.id.action_global_to_preferences
        override val arguments: Bundle
            get() {
                val __result = Bundle()
                // The Bundle key is "ARG_PREFERENCES_RES", not the property name, so the receiving
                // screen must read this exact key.
                __result.putInt("ARG_PREFERENCES_RES", this.ARGPREFERENCESRES)
                return __result
            }
    }

    companion object {
        fun actionToSearchFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_to_searchFragment)

        fun actionToPodcastDetailFragment(argPodcast: Podcast):
                NavDirections = ActionToPodcastDetailFragment(argPodcast)

        fun actionGlobalToReorderFavorites(): NavDirections = ActionOnlyNavDirections(R.id.action_global_to_reorder_favorites)

        /**
         * Callers that pass nothing open the R.xml.preferences resource.
         */
        fun actionGlobalToPreferences(argPreferencesRes: Int = R.xml.preferences): NavDirections =
                ActionGlobalToPreferences(argPreferencesRes)
    }
}
