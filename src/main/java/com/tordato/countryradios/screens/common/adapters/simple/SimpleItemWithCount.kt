/*
 * An immutable list row holding an id, a display name and a station count.
 */
package com.tordato.countryradios.screens.common.adapters.simple

data class SimpleItemWithCount(
    val id: Long,
    val name: String,
    val stationsCount: Long,
)
