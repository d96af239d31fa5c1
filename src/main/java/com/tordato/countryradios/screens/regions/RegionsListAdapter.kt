/*
 * Shows regions as rows holding a name and a stations-count label, and reports taps to an optional
 * ItemClickedListener. Each view holder keeps a weak reference to its adapter; on a click it reads
 * the region straight from the adapter's current list at the holder's bound position. setItems
 * replaces the whole list, first notifying removal of every old row and then insertion of every
 * new one.
 */
package com.tordato.countryradios.screens.regions

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.getWeak
import com.garlano.android.view.inflater
import com.garlano.fullstory.FSWrapper
import com.garlano.ituner.repositories.model.RegionData
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.CrRegionsItemBinding
import java.lang.ref.WeakReference

class RegionsListAdapter : RecyclerView.Adapter<RegionsListAdapter.RegionsListViewHolder>() {

    interface ItemClickedListener {
        fun onItemClicked(region: RegionData, position: Int)
    }

    private var regions: List<RegionData> = emptyList()

    var itemClickListener: ItemClickedListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionsListViewHolder {
        val binding = CrRegionsItemBinding.inflate(parent.inflater, parent, false)
        // Holders reach the adapter only through a WeakReference, so a click that arrives after
        // the adapter is gone does nothing.
        return RegionsListViewHolder(binding, this.getWeak())
    }

    override fun getItemCount(): Int {
        return regions.size
    }

    override fun onBindViewHolder(holder: RegionsListViewHolder, position: Int) {
        holder.bind(regions[position])
    }

    class RegionsListViewHolder(
        val binding: CrRegionsItemBinding,
        val owner: WeakReference<RegionsListAdapter>
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            this.itemView.setOnClickListener {
                // A row that is being removed or is not yet laid out has no position; the click is
                // dropped so that regions is never indexed with -1.
                if (this.bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener

                owner.get()?.let { owner ->
                    val itemPosition = this.bindingAdapterPosition
                    owner.itemClickListener?.onItemClicked(owner.regions[itemPosition], itemPosition)
                }
            }
            FSWrapper.unmask(this.itemView)
        }

        fun bind(regionData: RegionData) {
            binding.regionTitle.text = regionData.name
            // stationsCount is passed as text into the format argument of the stations label.
            binding.regionStationsCount.text = this.itemView.context.getString(
                R.string.TRANS_COUNT_LABEL_STATIONS,
                regionData.stationsCount.toString()
            )
        }

    }

    fun setItems(items: List<RegionData>) {
        // The removal uses the old size, captured before the swap. For example, going from 5
        // regions to 3 notifies removal of positions 0..4 and then insertion of 0..2.
        this.notifyItemRangeRemoved(0, this.regions.size)
        this.regions = items
        this.notifyItemRangeInserted(0, items.size)
    }

}
