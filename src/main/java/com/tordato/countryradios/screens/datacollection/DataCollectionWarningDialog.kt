/*
 * A dialog whose buttons report to its activity, when that activity implements Listener. The
 * privacy policy button leaves the dialog open, while continue closes it. Every way of closing it,
 * including back or a tap outside, ends in dismissedDialog.
 */
package com.tordato.countryradios.screens.datacollection

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.tordato.countryradios.R

/** Tells the user what data the app shares; its activity, the [Listener], hears the answer. */
class DataCollectionWarningDialog : DialogFragment() {

    interface Listener {
        fun clickedShowPrivacyPolicy()
        fun dismissedDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_data_collection_warning, container, false).apply {
            // Does nothing when the activity is not a Listener.
            findViewById<View>(R.id.btn_privacy_policy).setOnClickListener {
                (activity as? Listener)?.clickedShowPrivacyPolicy()
            }
            findViewById<View>(R.id.btn_continue).setOnClickListener { dismiss() }
        }

    /**
     * Runs for every dismissal, not only for the continue button.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as? Listener)?.dismissedDialog()
    }
}
