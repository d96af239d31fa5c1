/*
 * Builds the main header in code as a vertical LinearLayout with the dark theme colour and 8 dp
 * padding, inflating its layout into itself. It exposes the settings button and the list/grid
 * switch for callers to wire up. The search bar stays private, and callers get only its clicks,
 * through setOnSearchClickListener.
 */
package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.garlano.android.inflater
import com.tordato.countryradios.R

/** The header the main screens share: the app's title, the search field, the list/grid switch and the settings button. */
class MainActivityDynamicHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    val btnSettings: View
    val listingType: ListingTypeView
    private val searchBar: View

    init {
        orientation = VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.v_best_color_dark))
        // Converts 8 dp to pixels; at density 2.0 this gives 16 px on each side.
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        context.inflater.inflate(R.layout.cr_main_header_without_logo, this)
        btnSettings = findViewById(R.id.btn_settings)
        searchBar = findViewById(R.id.search_bar)
        // The switch is created in code and added to the layout's action container, so the layout
        // must hold a ViewGroup with that id.
        listingType = ListingTypeView(context).also { findViewById<ViewGroup>(R.id.list_actions_container).addView(it) }
    }

    fun setOnSearchClickListener(listener: () -> Unit) = searchBar.setOnClickListener { listener() }
}
