@file:JvmName("WorldPlayablesByCountryViewModelKt")

package com.tordato.countryradios.screens.world.bycountry

import com.garlano.ituner.repositories.model.CountryWithStationsCount
import com.tordato.countryradios.screens.common.adapters.simple.SimpleItemWithCount

/**
 * Maps one country row to a list item; stationsCount becomes count shown next to the name.
 */
fun CountryWithStationsCount.toUI(): SimpleItemWithCount = SimpleItemWithCount(
        id = this.id,
        name = this.name,
        stationsCount = this.stationsCount
)
