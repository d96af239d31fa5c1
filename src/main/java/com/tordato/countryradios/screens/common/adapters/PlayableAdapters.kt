/*
 * Wires a RecyclerView either for a home tab item list or for search results. Each function builds
 * its adapter from the station placeholder drawable and the UI remote config's span, span-lookup
 * and ad-interval values. It then builds a grid layout manager whose span count is the same total
 * span and whose span size lookup is built around that adapter. The function sets the adapter and
 * the layout manager on the RecyclerView and then returns the adapter, so callers can feed it
 * data.
 */
package com.tordato.countryradios.screens.common.adapters

import android.content.Context

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import com.tordato.countryradios.screens.search.SearchAdapter

object PlayableAdapters {

    fun bindHomeTabItemAdapter(context: Context, recyclerView: RecyclerView): HomeTabItemAdapter {
        val uiConfigs = CountryRadiosApplication.instance.uiRemoteConfig
        // The drawable lookup uses !!, so if the resource can't be resolved this throws before
        // anything is attached to the RecyclerView.
        val adapter = HomeTabItemAdapter(
            drawable = AppCompatResources.getDrawable(context, R.drawable.mytuner_vec_placeholder_stations)!!,
            totalSpan = uiConfigs.getTotalSpan(),
            adsGridLookup = uiConfigs.getAdsSpanLookup(),
            contentSpanLookup = uiConfigs.getContentSpanLookup(),
            adapterAdInterval = uiConfigs.getAdapterAdInterval(),
        )
        val layoutManager = WrapContentGridLayoutManager(context, uiConfigs.getTotalSpan()).apply {
            // The span lookup is constructed with the adapter, so the adapter must be created
            // first. The grid's span count is the same config value passed to the adapter as
            // totalSpan, so both work against one total.
            spanSizeLookup = HomeTabItemSpanSizeLookup(adapter, context).asSpanLookup()
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        return adapter
    }

    /**
     * This is the same wiring as bindHomeTabItemAdapter; only the adapter and span lookup types
     * differ.
     */
    fun bindSearchAdapter(context: Context, recyclerView: RecyclerView): SearchAdapter {
        val uiConfigs = CountryRadiosApplication.instance.uiRemoteConfig
        val adapter = SearchAdapter(
            drawable = AppCompatResources.getDrawable(context, R.drawable.mytuner_vec_placeholder_stations)!!,
            totalSpan = uiConfigs.getTotalSpan(),
            adsGridLookup = uiConfigs.getAdsSpanLookup(),
            contentSpanLookup = uiConfigs.getContentSpanLookup(),
            adapterAdInterval = uiConfigs.getAdapterAdInterval(),
        )
        val layoutManager = WrapContentGridLayoutManager(context, uiConfigs.getTotalSpan()).apply {
            spanSizeLookup = SearchSpanSizeLookup(adapter, context).asSpanLookup()
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        return adapter
    }
}
