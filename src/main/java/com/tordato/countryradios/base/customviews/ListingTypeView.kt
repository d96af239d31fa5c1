/*
 * Shows a two-button toggle between list and grid layouts, where only the button for the current
 * state is visible and selected. changeState handles every change: it records useGrid, swaps the
 * buttons' visibility and selection, and calls the listener only when asked. Taps always notify,
 * setListType lets callers choose, and the initial list state is set without notifying during
 * construction.
 */
package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.garlano.android.inflater
import com.tordato.countryradios.databinding.CrIncludeListFormatBinding

class ListingTypeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Inflates the layout straight into this FrameLayout as its parent.
     */
    private val binding = CrIncludeListFormatBinding.inflate(context.inflater, this)
    private var selectedListener: OnListTypeSelected? = null
    /**
     * Readable from outside but changed only through changeState.
     */
    var useGrid = false; private set

    /**
     * Starts in list mode without notifying, since no listener can be registered yet during
     * construction.
     */
    init {
        changeState(useGrid, false)
        initButtonListeners()
    }

    fun setListType(isGrid: Boolean, triggerListener: Boolean) {
        changeState(isGrid, triggerListener)
    }

    fun setOnListTypeSelected(listener: OnListTypeSelected?) {
        selectedListener = listener
    }

    fun initButtonListeners() {
        // Only the button of the current state is visible; tapping it switches to the other state
        binding.ibListingTypeList.setOnClickListener { changeState(true, true) }
        binding.ibListingTypeGrid.setOnClickListener { changeState(false, true) }
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden button's space, so the view's size stays the
     * same in both states. The listener gets the new state even when it equals the old one.
     */
    fun changeState(useGrid: Boolean, notify: Boolean) {
        this.useGrid = useGrid
        if (useGrid) {
            binding.ibListingTypeList.isSelected = false
            binding.ibListingTypeList.visibility = View.INVISIBLE
            binding.ibListingTypeGrid.isSelected = true
            binding.ibListingTypeGrid.visibility = View.VISIBLE
        } else {
            binding.ibListingTypeList.isSelected = true
            binding.ibListingTypeList.visibility = View.VISIBLE
            binding.ibListingTypeGrid.isSelected = false
            binding.ibListingTypeGrid.visibility = View.INVISIBLE
        }

        if (notify) {
            selectedListener?.onTypeSelected(useGrid)
        }
    }

    /**
     * The enabled state is copied to both buttons, because disabling a parent view does not
     * disable its children.
     */
    override fun setEnabled(enabled: Boolean) {
        binding.ibListingTypeList.isEnabled = enabled
        binding.ibListingTypeGrid.isEnabled = enabled
        super.setEnabled(enabled)
    }

    fun interface OnListTypeSelected {
        fun onTypeSelected(isGrid: Boolean)
    }

}
