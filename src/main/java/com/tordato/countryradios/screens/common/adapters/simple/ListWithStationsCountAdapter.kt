/*
 * Lists named items with their station counts and reports taps to an optional listener. Assigning
 * items notifies the removal of the whole old range, then the insertion of the whole new one. Each
 * view holder keeps only a weak reference to the adapter. On a tap it reads the item from the
 * adapter's current list at the holder's bound position.
 */
package com.tordato.countryradios.screens.common.adapters.simple

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garlano.android.getWeak
import com.garlano.android.view.inflater
import com.garlano.fullstory.FSWrapper
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.CrItemWithStationCountBinding

import java.lang.ref.WeakReference

class ListWithStationsCountAdapter(
    val itemClickListener: ItemClickedListener?,
): RecyclerView.Adapter<ListWithStationsCountAdapter.ViewHolder>() {

    fun interface ItemClickedListener {
        fun onItemClicked(item: SimpleItemWithCount, position: Int)
    }

    var items: List<SimpleItemWithCount> = emptyList()
        set(value) {
            // The removal must be notified before the field is reassigned, because it uses the old
            // size. Going from 3 to 5 items notifies the removal of positions 0..2, then the
            // insertion of 0..4, so every row is rebound.
            notifyItemRangeRemoved(0, field.size)
            field = value
            notifyItemRangeInserted(0, value.size)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        CrItemWithStationCountBinding.inflate(parent.inflater, parent, false)
            .let { ViewHolder(it, this.getWeak()) }
    override fun getItemCount(): Int = items.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])

    class ViewHolder(val binding: CrItemWithStationCountBinding, val owner: WeakReference<ListWithStationsCountAdapter>) : RecyclerView.ViewHolder(binding.root) {
        init {
            itemView.setOnClickListener {
                // A tap is ignored while the holder has no adapter position, for example while its
                // row is being removed.
                if (this.bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener

                // If the adapter has already been collected, the tap is dropped.
                owner.get()?.let { adapter ->
                    val clickPosition = this.bindingAdapterPosition
                    adapter.itemClickListener?.onItemClicked(adapter.items[clickPosition], clickPosition)
                }
            }
            FSWrapper.unmask(itemView)
        }

        fun bind(item: SimpleItemWithCount) {
            binding.itemTitle.text = item.name
            // The count is formatted into a string before being passed to the label resource.
            binding.itemStationsCount.text = itemView.context.getString(R.string.TRANS_COUNT_LABEL_STATIONS, "${item.stationsCount}")
        }
    }
}
