package com.tordato.countryradios.screens.search

import android.graphics.drawable.Drawable
import com.tordato.countryradios.screens.common.adapters.GetAdapterAdInterval
import com.tordato.countryradios.screens.common.adapters.GetContentAdsSpanSize
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter

/** Search results, stations or podcasts, shown as the home tabs show them. */
class SearchAdapter(
    drawable: Drawable,
    totalSpan: Int,
    adsGridLookup: GetContentAdsSpanSize,
    contentSpanLookup: GetContentAdsSpanSize,
    adapterAdInterval: GetAdapterAdInterval,
) : HomeTabItemAdapter(drawable, totalSpan, adsGridLookup, contentSpanLookup, adapterAdInterval)
