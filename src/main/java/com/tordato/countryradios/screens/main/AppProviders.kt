/*
 * Wraps lookups of application-owned values. Each read of appProvidedValue calls the lambda again,
 * so it reflects whatever the Application holds at the moment of reading.
 */
package com.tordato.countryradios.screens.main

import com.garlano.gamesapi.repository.GamesRepository2
import com.garlano.ituner.MyApplication
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.remoteconfig.CountryRadiosUIRemoteConfig

/** A value that the Application owns, read from it when asked. */
class AppProvider<T>(private val provide: () -> T) {
    val appProvidedValue: T get() = provide()
}

internal val gamesRepositoryProvider = AppProvider<GamesRepository2> { MyApplication.getInstance().gamesRepository }

internal val uiRemoteConfigProvider = AppProvider<CountryRadiosUIRemoteConfig> { CountryRadiosApplication.getInstance().uiRemoteConfig }
