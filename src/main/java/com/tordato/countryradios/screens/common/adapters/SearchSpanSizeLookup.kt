package com.tordato.countryradios.screens.common.adapters

import android.content.Context
import com.tordato.countryradios.screens.search.SearchAdapter

/** Grid spans of the search results. */
class SearchSpanSizeLookup(adapter: SearchAdapter, context: Context) : HomeTabItemSpanSizeLookup(adapter, context)
