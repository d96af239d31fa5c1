package com.garlano.ituner.repositories

/** The content of the app's country, as the home tabs read it. */
typealias AppContentRepository = CountryContentRepository
