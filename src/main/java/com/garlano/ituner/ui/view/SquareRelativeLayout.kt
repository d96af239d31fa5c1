package com.garlano.ituner.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/** A RelativeLayout as high as [ratio] times its width: a square by default. */
class SquareRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {
    var ratio = 1f
        set(value) {
            field = value
            // The height depends on the ratio, so a new ratio needs a new measure.
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height follows the width: 400 px wide at ratio 1.5 gives 600 px, the fraction
        // dropped.
        val height = (MeasureSpec.getSize(widthMeasureSpec) * ratio).toInt()
        // EXACTLY forces this height whatever the parent asked for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
