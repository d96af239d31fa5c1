/*
 * Builds the search screen's header in code as a horizontal row, centred vertically, in the dark
 * theme colour and filled from its layout. Its back button, query field, settings button and
 * list/grid switch are public so the screen can wire them up.
 */
package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.garlano.android.inflater
import com.tordato.countryradios.R

/** The header of the search screen: back, the query, the list/grid switch and the settings button. */
class SearchDynamicHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    val backButton: View
    val editText: EditText
    val btnSettings: View
    val listingType: ListingTypeView

    init {
        gravity = android.view.Gravity.CENTER_VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.v_best_color_dark))
        context.inflater.inflate(R.layout.cr_search_header_without_logo, this)
        backButton = findViewById(R.id.back_button)
        editText = findViewById(R.id.edit_text)
        btnSettings = findViewById(R.id.btn_settings)
        // The switch is created here and placed in list_actions_container, so the inflated layout
        // must provide a ViewGroup with that id.
        listingType = ListingTypeView(context).also { findViewById<ViewGroup>(R.id.list_actions_container).addView(it) }
    }
}
