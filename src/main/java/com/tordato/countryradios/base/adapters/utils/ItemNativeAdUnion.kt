package com.tordato.countryradios.base.adapters.utils

import com.garlano.ituner.ad.natives.AdvancedNativeAd

/** A row of a list with native ads: a content item or an ad. */
sealed class ItemNativeAdUnion {
    /**
     * The value can be of any type; callers cast it to the item kind they hold.
     */
    data class Item(val value: Any) : ItemNativeAdUnion()
    data class NativeAd(val nativeAd: AdvancedNativeAd) : ItemNativeAdUnion()
}
