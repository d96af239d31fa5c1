/*
 * Shows two fixed world categories, top by genre and top by country, as rows with localized
 * titles, and passes taps to the callback given to the constructor. Each ViewHolder remembers the
 * category it was last bound to. It reaches the adapter's callback through a weak reference. A tap
 * is ignored while the holder has no adapter position or is still unbound. getResString maps each
 * category to its title string.
 */
package com.tordato.countryradios.screens.world

import androidx.recyclerview.widget.RecyclerView
import android.content.Context
import android.view.ViewGroup
import com.garlano.android.view.inflater
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.CrItemWorldPlayablesCategoryBinding
import java.lang.ref.WeakReference

class WorldPlayablesCategoriesAdapter(
    private val onCategoryClicked: (WorldPlayablesTopCategory) -> Unit,
) : RecyclerView.Adapter<WorldPlayablesCategoriesAdapter.ViewHolder>() {

    /**
     * The list order fixes the positions: genre is row 0 and country is row 1.
     */
    private val categories = listOf(
        WorldPlayablesTopCategory.TOP_BY_GENRE,
        WorldPlayablesTopCategory.TOP_BY_COUNTRY
    )

    override fun getItemCount(): Int = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = CrItemWorldPlayablesCategoryBinding.inflate(parent.inflater, parent, false)
        // The holder holds the adapter only weakly, so a click after the adapter is collected does
        // nothing.
        return ViewHolder(binding, WeakReference(this))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(categories[position])
    }

    class ViewHolder(
        private val binding: CrItemWorldPlayablesCategoryBinding,
        adapter: WeakReference<WorldPlayablesCategoriesAdapter>
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Stays UNDEFINED until the first bind, and the click guard below ignores taps until then.
         */
        private var category: WorldPlayablesTopCategory = WorldPlayablesTopCategory.UNDEFINED

        init {
            binding.root.setOnClickListener {
                val position = bindingAdapterPosition
                // bindingAdapterPosition is NO_POSITION while the holder is not bound to an
                // adapter position, for example during removal.
                if (position != RecyclerView.NO_POSITION && category != WorldPlayablesTopCategory.UNDEFINED) {
                    adapter.get()?.onCategoryClicked?.invoke(category)
                }
            }
        }

        fun bind(category: WorldPlayablesTopCategory) {
            this.category = category
            binding.regionTitle.text = category.getResString(binding.root.context)
        }
    }
}

/**
 * UNDEFINED maps to an empty title. The other two values read their titles from string resources.
 */
fun WorldPlayablesTopCategory.getResString(context: Context) = when (this) {
    WorldPlayablesTopCategory.UNDEFINED -> ""
    WorldPlayablesTopCategory.TOP_BY_GENRE   -> context.getString(R.string.TRANS_MENU_ROW_STATIONS_GENRE)
    WorldPlayablesTopCategory.TOP_BY_COUNTRY -> context.getString(R.string.TRANS_MENU_ROW_STATIONS_COUNTRY)
}
