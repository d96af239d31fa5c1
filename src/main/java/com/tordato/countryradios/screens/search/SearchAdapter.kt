package com.tordato.countryradios.screens.search

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.ad.natives.AdvancedNativeAd
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.base.adapters.ContentNativeAdsAdapter
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion
import com.tordato.countryradios.base.adapters.utils.injectAdsOnGrid
import com.tordato.countryradios.screens.common.adapters.GetAdapterAdInterval
import com.tordato.countryradios.screens.common.adapters.GetContentAdsSpanSize

/** Search results, stations or podcasts, as a list or a grid with native ads among them. */
class SearchAdapter(
    private val drawable: Drawable,
    private val totalSpan: Int,
    private val adsGridLookup: GetContentAdsSpanSize,
    private val contentSpanLookup: GetContentAdsSpanSize,
    private val adapterAdInterval: GetAdapterAdInterval,
) : ContentNativeAdsAdapter() {

    var gridModeEnabled = false
    var onItemClicked: (Any) -> Unit = {}

    override fun getAdSpanSize(resources: Resources): Int = adsGridLookup.getSpanSize(totalSpan, false)

    override fun getContentSpanSize(resources: Resources): Int =
        if (gridModeEnabled) contentSpanLookup.getSpanSize(totalSpan, true) else totalSpan

    override fun getContentViewType(position: Int): Int = 1

    override fun getContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context)) {}

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getContentItem(position) ?: return
        (holder.itemView as TextView).apply {
            text = (item as? Playable)?.title ?: (item as? Podcast)?.name
            setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            setOnClickListener { onItemClicked(item) }
        }
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>): Boolean = false

    override fun onContentItemsChanged() {}

    override fun injectNativeAds(context: Context, items: List<Any>): List<ItemNativeAdUnion> =
        injectAdsOnGrid({ AdvancedNativeAd(context) }, items, if (gridModeEnabled) totalSpan else 0, 1, adapterAdInterval.getInterval())
}
