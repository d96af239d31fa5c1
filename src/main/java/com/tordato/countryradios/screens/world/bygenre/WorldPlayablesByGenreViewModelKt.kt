@file:JvmName("WorldPlayablesByGenreViewModelKt")

package com.tordato.countryradios.screens.world.bygenre

import com.garlano.ituner.repositories.model.GenreWithStationsCount
import com.tordato.countryradios.screens.common.adapters.simple.SimpleItemWithCount

/**
 * Maps one genre row to a list item, with stationsCount shown as the count.
 */
fun GenreWithStationsCount.toUI(): SimpleItemWithCount = SimpleItemWithCount(
        id = this.id,
        name = this.name,
        stationsCount = this.stationsCount
)
