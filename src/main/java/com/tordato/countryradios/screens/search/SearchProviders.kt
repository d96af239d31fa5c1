/*
 * Top-level getters handing the search code the application singleton's analytics manager and
 * billing module.
 */
package com.tordato.countryradios.screens.search

import com.garlano.coreprovider.billing.BillingModule
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2

/**
 * Read again on each call, not cached.
 */
internal fun analyticsManagerProvider(): AnalyticsManager2 = MyApplication.getInstance().analyticsManager

internal fun billingModuleProvider(): BillingModule = MyApplication.getInstance().billingModule
