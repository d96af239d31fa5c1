package com.tordato.countryradios.screens.common.adapters

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import com.tordato.countryradios.screens.search.SearchAdapter

/** Grid spans of the search results: an ad or a row takes what its adapter says. */
class SearchSpanSizeLookup(private val adapter: SearchAdapter, private val context: Context) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int = adapter.getSpanSize(context.resources, position)

    fun cr_asSpanLookup(): GridLayoutManager.SpanSizeLookup = this
}
