package com.tordato.countryradios.base.adapters.utils

import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.ad.natives.AdvancedNativeAd

fun injectAdsOnList(
    provideNativeAd: () -> AdvancedNativeAd,
    items: List<Any>,
    offset: Int,
    interval: Int
): List<ItemNativeAdUnion> {
    // A span count of 0 turns off the column correction below.
    return injectAdsOnGrid(
        provideNativeAd,
        items,
        0,
        offset,
        interval
    )
}

fun injectAdsOnGrid(
    provideNativeAd: () -> AdvancedNativeAd,
    items: List<Any>,
    spanCount: Int,
    offset: Int,
    interval: Int
): List<ItemNativeAdUnion> {
    // An empty list gets no ads at all, not even a leading one.
    if (items.isEmpty()) {
        return emptyList()
    }

    val newList: MutableList<ItemNativeAdUnion> = mutableListOf<ItemNativeAdUnion>().apply {
        for (item in items) {
            add(ItemNativeAdUnion.Item(item))
        }
    }

    if (!AdManager.canShowNativeAds) {
        return newList.toList()
    }

    val hasColumns = spanCount > 0
    val startInterval = if (hasColumns) { spanCount } else { 1 }
    // A zero interval would throw here, so callers must pass a positive interval.
    val maxIterations = (newList.size / interval)
    // The loop runs maxIterations + 1 times, so one ad may be provided beyond the last full
    // interval; it is only placed if its position fits.
    for (i in 0..maxIterations) {
        val nativeAd = provideNativeAd()
        // interval + 1 accounts for the item added since it's a list and not a grid
        var adPos = i * interval + i + startInterval
        if (hasColumns) {
            // (offset - 1) * i accounts for blank cells left by the previous ads
            // The column of the ad, plus offset - 1, is the extra padding in its row
            // Move the ad back when the extra padding reaches spanCount
            val newPadding = ((offset - 1) * i + adPos) % spanCount + offset - 1
            if ((newPadding) >= spanCount) {
                val maxCalculatedAdPos = newPadding - spanCount
                // +1 since the interval *after* the first item is included
                adPos -= (maxCalculatedAdPos + 1)
            }
        }
        // Inserting at newList.size appends, so an ad may end the list; any later position stops
        // the loop, and that ad is never added.
        if (adPos > newList.size) {
            break
        }
        newList.add(
            adPos,
            ItemNativeAdUnion.NativeAd(nativeAd)
        )
    }

    return newList.toList()
}
