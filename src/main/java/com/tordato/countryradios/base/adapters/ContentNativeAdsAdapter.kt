/*
 * Keeps one mixed list of content items and native ads in itemsUnion and maps it onto RecyclerView
 * view types, holders and grid spans. Data enters through setItems or refreshLayoutForNativeAds,
 * which call replaceNativeAds to destroy the old ads and rebuild the list, either through the
 * subclass's injectNativeAds or, when the app is not free, as plain wrapped items. Ad rows use
 * view type 0 and AdViewHolder, and every other position goes to the subclass's content methods,
 * which receive positions in the mixed list. onDestroy destroys every ad view still held in the
 * list.
 */
package com.tordato.countryradios.base.adapters

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.view.inflater
import com.garlano.ituner.ad.natives.AdvancedNativeAd
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.ui.view.SquareRelativeLayout
import com.tordato.countryradios.R
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion

/**
 * Adapter for Recyclerview that is able to show NativeAds alongside other elements.
 *
 * Subclasses provide their own content [RecyclerView.ViewHolder] implementation
 * through [getContentViewHolder] and place the NativeAds among the content
 * items in [injectNativeAds]
 *
 * In addition [getAdSpanSize] can return the full row span
 * to show ads in grids using the full row
 */
abstract class ContentNativeAdsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * View type reserved for ad rows, so the subclass's getContentViewType must return other
         * values, because onCreateViewHolder sends type 0 to the ad layout.
         */
        private const val NATIVE_AD_VIEW_TYPE = 0
    }

    /**
     * Sets every adapter position: each entry is either a wrapped content item or an ad, in
     * display order.
     */
    val itemsUnion: MutableList<ItemNativeAdUnion> = mutableListOf()

    /**
     * Takes a position in the mixed list and returns null when that slot holds an ad; with [Item
     * A, Ad, Item B], position 1 gives null and position 2 gives B.
     */
    fun getContentItem(position: Int): Any? {
        return itemsUnion[position].let {
            (it as? ItemNativeAdUnion.Item)
                ?.value
        }
    }

    /**
     * Counts content items only, skipping ads, and returns that count at the first item equal to
     * the argument by ==; with [Item A, Ad, Item B], B gives 1, not 2. Returns NO_POSITION when
     * the item is absent or the list is empty.
     */
    fun getContentIndexOf(item: Any?): Int {
        if (itemsUnion.isEmpty()) {
            return RecyclerView.NO_POSITION
        } else {
            var cnt = 0
            for (i in itemsUnion.indices) {
                val itemUnion = itemsUnion[i]
                if (itemUnion is ItemNativeAdUnion.Item) {
                    if (itemUnion.value == item) {
                        return cnt
                    }
                    cnt += 1
                }
            }
            return RecyclerView.NO_POSITION
        }
    }

    fun onDestroy() {
        cancelNativeAdRequests()
    }

    /**
     * Destroys every ad currently in the list but leaves their entries in place.
     */
    fun cancelNativeAdRequests() {
        itemsUnion.forEach { union ->
            (union as? ItemNativeAdUnion.NativeAd)?.let {
                it.nativeAd.onDestroy()
            }
        }
    }

    /**
     * Drops the ads and returns the content values in order, which lets the list be rebuilt with
     * fresh ads.
     */
    fun getItems(): List<Any> {
        return itemsUnion
            .filterIsInstance<ItemNativeAdUnion.Item>()
            .map { it.value }
    }

    /**
     * The removal is announced with the old size before the list is replaced, and the insertion
     * with the new size afterwards, so each notification matches the list it describes.
     */
    fun setItems(context: Context, items: List<Any>) {
        if (itemsUnion.isNotEmpty()) {
            notifyItemRangeRemoved(0, itemsUnion.size)
        }
        replaceNativeAds(context, items)
        // Lets the subclass update its own state after the mixed list is rebuilt and before the
        // insertion is announced.
        onContentItemsChanged()
        notifyItemRangeInserted(0, itemsUnion.size)
    }

    fun refreshLayoutForNativeAds(context: Context) {
        // Rebuilds the ads around the current content and then reports a change over the new size
        // only.
        replaceNativeAds(context, getItems())
        notifyItemRangeChanged(0, itemsUnion.size)
    }

    /**
     * Returns the item abstract size needed for the item to be placed in
     * a GridLayoutManager. This will return content item span size when
     * the item does not correspond to an AdView's position.
     */
    fun getSpanSize(resources: Resources, position: Int): Int =
        if (itemsUnion[position] is ItemNativeAdUnion.NativeAd) {
            getAdSpanSize(resources)
        } else {
            getContentSpanSize(resources)
        }

    override fun getItemCount(): Int = itemsUnion.size

    /**
     * Positions holding an ad map to type 0, and the others go to the subclass with their
     * mixed-list position.
     */
    override fun getItemViewType(position: Int): Int {
        return if (itemsUnion[position] is ItemNativeAdUnion.NativeAd) NATIVE_AD_VIEW_TYPE else
            getContentViewType(position)
    }

    abstract fun getAdSpanSize(resources: Resources): Int
    abstract fun getContentSpanSize(resources: Resources): Int
    abstract fun getContentViewType(position: Int): Int

    abstract fun getContentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            NATIVE_AD_VIEW_TYPE -> {
                val v = parent.inflater.inflate(R.layout.v_best_ad_item, parent, false)
                // Ad rows get a ratio of one over the ad span, so a span of 3 gives about 0.333.
                // It is applied only if the inflated root is a SquareRelativeLayout.
                val ratio: Float = 1f / getAdSpanSize(parent.context.resources).toFloat()
                AdViewHolder(v, ratio)
            }
            else -> {
                getContentViewHolder(parent, viewType)
            }
        }

    /**
     * Content positions are passed on unchanged, so subclasses should read them with
     * getContentItem rather than index their own list.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AdViewHolder) {
            val adItem = itemsUnion[position] as ItemNativeAdUnion.NativeAd
            holder.bind(adItem.nativeAd)
        } else {
            onBindContentViewHolder(holder, position)
        }
    }

    abstract fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    abstract fun onBindContentViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>
    ): Boolean

    abstract fun onContentItemsChanged()

    /**
     * The subclass returns true when it applied the payloads itself; otherwise a full bind runs,
     * which also covers ad rows.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        if (!onBindContentViewHolder(holder, position, payloads)) {
            onBindViewHolder(holder, position)
        }
    }

    /**
     * Old ads are destroyed first. injectNativeAds runs only in the free tier; otherwise each item
     * is wrapped as content with no ads. The list is refilled in place, so its reference does not
     * change.
     */
    fun replaceNativeAds(context: Context, items: List<Any>) {
        removeNativeAds()

        val newNativeAdsUnionList = if (AppSettingsManager.isFree()) {
            injectNativeAds(context, items)
        } else {
            items.map {
                ItemNativeAdUnion.Item(it)
            }
        }

        itemsUnion.clear()
        itemsUnion.addAll(newNativeAdsUnionList)
    }

    fun removeNativeAds() {
        itemsUnion.forEach { union ->
            (union as? ItemNativeAdUnion.NativeAd)?.let {
                it.nativeAd.onDestroy()
            }
        }
        itemsUnion.removeAll { it is ItemNativeAdUnion.NativeAd }
    }

    abstract fun injectNativeAds(
        context: Context,
        items: List<Any>
    ): List<ItemNativeAdUnion>

    /**
     * Handles binding an ad to a NativeAdView and showing it
     */
    class AdViewHolder(itemView: View, ratio: Float) : RecyclerView.ViewHolder(itemView) {
        val container: ViewGroup = itemView.findViewById(R.id.ad_container)

        init {
            if (itemView is SquareRelativeLayout) {
                itemView.ratio = ratio
            }
        }

        // An ad view can move between holders, so it is detached from any previous parent first,
        // because Android throws when adding a view that already has a parent. It then fills the
        // container and starts loading only when canReload returns true.
        internal fun bind(nativeAd: AdvancedNativeAd) {
            (nativeAd.parent as? ViewGroup)?.removeView(nativeAd)
            container.removeAllViews()
            container.addView(
                nativeAd,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )

            if (nativeAd.canReload()) {
                nativeAd.startLoading()
            }
        }
    }
}
