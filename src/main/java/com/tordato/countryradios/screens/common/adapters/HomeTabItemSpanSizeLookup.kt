package com.tordato.countryradios.screens.common.adapters

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import com.tordato.countryradios.base.adapters.ContentNativeAdsAdapter

/** The grid spans of a list with native ads: each row takes what its adapter gives an ad or an item. */
open class HomeTabItemSpanSizeLookup(private val adapter: ContentNativeAdsAdapter, private val context: Context) {
    /**
     * Each call builds a new lookup over the same adapter.
     */
    fun asSpanLookup(): GridLayoutManager.SpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        // Asked for every adapter position, ads included; the adapter reads the span counts from
        // the resources.
        override fun getSpanSize(position: Int): Int = adapter.getSpanSize(context.resources, position)
    }
}
