/*
 * Builds snackbars that show a second action button next to the standard one.
 */
package com.tordato.countryradios.base.ui

import android.view.View
import android.widget.Button
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout

object SnackbarUtils {
    /** A snackbar with two answers; either closes it. */
    fun showTwoActions(
        view: View, message: String, duration: Int,
        positiveText: String, negativeText: String,
        positiveAction: View.OnClickListener, negativeAction: View.OnClickListener,
    ): Snackbar {
        val snackbar = Snackbar.make(view, message, duration).setAction(positiveText, positiveAction)
        // The snackbar's first child is its content layout, which holds the message and the
        // standard action; the extra button is added there after them.
        val content = (snackbar.view as android.view.ViewGroup).getChildAt(0) as SnackbarContentLayout
        // It is styled as a snackbar text button and coloured like the standard action so both
        // answers look alike. Unlike setAction, its listener must dismiss the snackbar itself.
        content.addView(Button(view.context, null, 0, com.google.android.material.R.style.Widget_MaterialComponents_Button_TextButton_Snackbar).apply {
            text = negativeText
            setTextColor(content.actionView.currentTextColor)
            setOnClickListener {
                negativeAction.onClick(it)
                snackbar.dismiss()
            }
        })
        snackbar.show()
        return snackbar
    }
}
