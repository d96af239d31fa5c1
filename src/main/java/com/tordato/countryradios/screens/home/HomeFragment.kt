package com.tordato.countryradios.screens.home

/** The home of the bottom bar (tab_nationals): every tab the server configures, the user's own included. */
class HomeFragment : HomeAbstractFragment() {
    override val crashlyticsTabName = "nationals"
    /**
     * False keeps the user's own tabs among the home tabs.
     */
    override val filterUserEntityTabs = false
}
