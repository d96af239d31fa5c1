package com.tordato.countryradios.parsers.model

/** Where a link or a push notification takes the user. */
sealed class AppProxyAction {
    /**
     * Given only when no id comes with it; "podcasts" with an id is no action.
     */
    data object MenuPodcasts : AppProxyAction()

    data object MenuStationsOrLocals : AppProxyAction()

    /** The home tab of [tabKey]; without a key the home screen picks its top tab. */
    data class OpenHomeTab(val tabKey: String?) : AppProxyAction()

    /**
     * addFavorite is true only for "true", in any case; null or other text gives false.
     */
    data class PlayRadio(val radioId: Long, val addFavorite: Boolean) : AppProxyAction()

    /**
     * Built by [of] only from a numeric id, never null there.
     */
    data class ShowPodcastEpisodes(val podcastId: Long?) : AppProxyAction()

    data object PresentBuyPro : AppProxyAction()

    /**
     * "home" takes any key or none; the others fail on an id they don't use.
     */
    companion object {
        /**
         * The action named [action] ("podcasts", "locals", "home", "radio", "podcast", "premium"),
         * with [id]: the home tab's key, the station's or the podcast's id (these two required
         * and numeric), none for the others. [favorite] "true" asks to add the station to
         * favorites. Anything else is no action.
         */
        fun of(action: String?, id: String?, favorite: String?): AppProxyAction? = when (action) {
            "podcasts" -> MenuPodcasts.takeIf { id == null }
            "locals" -> MenuStationsOrLocals.takeIf { id == null }
            "home" -> OpenHomeTab(id)
            "radio" -> id?.toLongOrNull()?.let { PlayRadio(it, favorite.toBoolean()) }
            "podcast" -> id?.toLongOrNull()?.let { ShowPodcastEpisodes(it) }
            "premium" -> PresentBuyPro.takeIf { id == null }
            else -> null
        }
    }
}
