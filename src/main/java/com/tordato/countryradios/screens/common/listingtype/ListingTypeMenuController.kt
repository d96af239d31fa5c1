package com.tordato.countryradios.screens.common.listingtype

import android.view.MenuItem

/**
 * Keeps a toolbar's list and grid items in step with the listing type: only the item that
 * switches to the other type shows, and tapping it reports the new type.
 */
class ListingTypeMenuController(private val listItem: MenuItem, private val gridItem: MenuItem) {
    private var changedListener: ((Boolean) -> Unit)? = null

    init {
        // Returning true from select marks the click as handled.
        listItem.setOnMenuItemClickListener { select(false) }
        gridItem.setOnMenuItemClickListener { select(true) }
    }

    fun setChangedListener(listener: (Boolean) -> Unit) {
        changedListener = listener
    }

    fun updateState(isGrid: Boolean) {
        // In grid mode only the list item shows, and in list mode only the grid one.
        listItem.isVisible = isGrid
        gridItem.isVisible = !isGrid
    }

    private fun select(isGrid: Boolean): Boolean {
        // The menu swaps before the listener hears, so it shows the new form at once.
        updateState(isGrid)
        changedListener?.invoke(isGrid)
        return true
    }
}
