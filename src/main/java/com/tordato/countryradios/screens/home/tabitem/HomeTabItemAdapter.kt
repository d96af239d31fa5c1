/*
 * Binds stations and podcasts into list rows or grid cells on top of ContentNativeAdsAdapter,
 * which supplies the content items and mixes native ads into them through injectNativeAds. One
 * mode flag drives the view type, the layout, the span sizes and how ads are placed. The playing
 * state and current media id set by updateSelected drive a highlight, which a payload bind
 * refreshes without a full rebind. Clicks, long clicks and favorite taps all go to a single
 * listener that callers may set with any item type.
 */
package com.tordato.countryradios.screens.home.tabitem

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.view.inflater
import com.garlano.ituner.ad.natives.AdvancedNativeAd
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.R
import com.tordato.countryradios.base.adapters.ContentNativeAdsAdapter
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion
import com.tordato.countryradios.base.adapters.utils.injectAdsOnGrid
import com.tordato.countryradios.base.adapters.utils.injectAdsOnList
import com.tordato.countryradios.screens.common.adapters.GetAdapterAdInterval
import com.tordato.countryradios.screens.common.adapters.GetContentAdsSpanSize

/**
 * Stations and podcasts as list rows or grid cells (image, name, favorite button), the one
 * playing highlighted, with native ads every [adapterAdInterval] items.
 */
open class HomeTabItemAdapter(
    private val drawable: Drawable,
    private val totalSpan: Int,
    private val adsGridLookup: GetContentAdsSpanSize,
    private val contentSpanLookup: GetContentAdsSpanSize,
    private val adapterAdInterval: GetAdapterAdInterval,
) : ContentNativeAdsAdapter() {

    interface OnItemActionListener<T> {
        fun onItemClicked(item: T)
        fun onFavoriteClicked(item: T)
        fun onItemLongClicked()
    }

    /**
     * Held with its type parameter erased to Any; its callbacks receive the bound UserSelectable
     * items.
     */
    private var listener: OnItemActionListener<Any>? = null
    /**
     * Grid is the default until setGridModeEnabled(false) is called.
     */
    private var gridMode = true
    private var isPlaying = false
    private var current: MediaServiceMediaId? = null
    private val userContentRepository = UserContentRepository()

    @Suppress("UNCHECKED_CAST")
    fun <T> setOnItemActionListener(listener: OnItemActionListener<T>?) {
        this.listener = listener as OnItemActionListener<Any>?
    }

    fun setGridModeEnabled(isGridMode: Boolean) {
        // An unchanged mode returns early, so no rebind happens. Otherwise every content position
        // is rebound so each row picks up the new view type.
        if (gridMode == isGridMode) return
        gridMode = isGridMode
        notifyItemRangeChanged(0, itemCount)
    }

    /** Rebinds every row, e.g. after the favorites changed. */
    fun updateAllViews() = notifyItemRangeChanged(0, itemCount)

    fun updateSelected(isPlaying: Boolean, current: MediaServiceMediaId?) {
        this.isPlaying = isPlaying
        this.current = current
        // The payload lets the payload overload of onBindContentViewHolder redraw only the
        // highlight, not the text, image and listeners.
        notifyItemRangeChanged(0, itemCount, PAYLOAD_SELECTED)
    }

    /**
     * In grid mode the lookup picks an ad's span out of totalSpan; in list mode an ad fills the
     * whole row.
     */
    override fun getAdSpanSize(resources: Resources): Int =
        if (gridMode) adsGridLookup.getSpanSize(totalSpan, false) else totalSpan

    /**
     * Same rule as for ads: a lookup-chosen span in grid mode, the full totalSpan per row in list
     * mode.
     */
    override fun getContentSpanSize(resources: Resources): Int =
        if (gridMode) contentSpanLookup.getSpanSize(totalSpan, false) else totalSpan

    override fun getContentViewType(position: Int): Int = if (gridMode) GRID_VIEW_TYPE else LIST_VIEW_TYPE

    override fun getContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ItemViewHolder(parent.inflater.inflate(
            if (viewType == GRID_VIEW_TYPE) R.layout.v_best_grid_item else R.layout.v_best_list_item, parent, false))

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getContentItem(position) as UserSelectable
        with(holder as ItemViewHolder) {
            // A Playable shows its title and a Podcast its name; any other UserSelectable leaves
            // the title null.
            title.text = (item as? Playable)?.title ?: (item as? Podcast)?.name
            // subtitle is nullable because a layout may lack tv_subtitle. A Playable's subtitle is
            // computed with the last known location, and a Podcast shows its artist.
            subtitle?.text = (item as? Playable)?.getSubTitle(GetLastLocationAny()) ?: (item as? Podcast)?.artistName
            // Every row gets the same constructor drawable; no per-item image is loaded here.
            image.setImageDrawable(drawable)
            favorite.setImageResource(if (userContentRepository.isFavorite(item)) R.drawable.cr_grid_action_favorite_filled
                else R.drawable.cr_grid_action_favorite)
            itemView.setOnClickListener { listener?.onItemClicked(item) }
            itemView.setOnLongClickListener { listener?.onItemLongClicked(); true }
            favorite.setOnClickListener { listener?.onFavoriteClicked(item) }
        }
        bindSelected(holder, item)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>): Boolean {
        // A bind is handled here, returning true, only when every payload is PAYLOAD_SELECTED.
        // Empty payloads, mixed payloads or another holder type return false to the base adapter.
        if (holder !is ItemViewHolder || payloads.isEmpty() || payloads.any { it != PAYLOAD_SELECTED }) return false
        bindSelected(holder, getContentItem(position) as UserSelectable)
        return true
    }

    private fun bindSelected(holder: ItemViewHolder, item: UserSelectable) {
        val current = current
        // A podcast counts as selected when one of its episodes is playing, meaning current is a
        // PodcastEpisodeId with that podcastId. A Playable counts when its media id equals
        // current. Nothing is selected while not playing or when current is null.
        val selected = isPlaying && when (item) {
            is Podcast -> current is MediaServiceMediaId.PodcastEpisodeId && current.podcastId == item.id
            is Playable -> current?.equalsMediaId(item.mediaID) == true
            else -> false
        }
        holder.itemView.isActivated = selected
        // Color 0 is transparent, which clears the highlight on recycled views.
        holder.itemView.setBackgroundColor(if (selected) ContextCompat.getColor(holder.itemView.context, R.color.playable_now_playing) else 0)
    }

    override fun onContentItemsChanged() = Unit

    override fun injectNativeAds(context: Context, items: List<Any>): List<ItemNativeAdUnion> =
        if (gridMode) injectAdsOnGrid({ AdvancedNativeAd(context) }, items, totalSpan / getContentSpanSize(context.resources), 1,
            adapterAdInterval.getInterval())
        else injectAdsOnList({ AdvancedNativeAd(context) }, items, 1, adapterAdInterval.getInterval())

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.iv_playable_icon)
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val subtitle: TextView? = itemView.findViewById(R.id.tv_subtitle)
        val favorite: ImageView = itemView.findViewById(R.id.ib_icon_fav)
    }

    companion object {
        private const val LIST_VIEW_TYPE = 1
        private const val GRID_VIEW_TYPE = 2
        private const val PAYLOAD_SELECTED = "selected"
    }
}
