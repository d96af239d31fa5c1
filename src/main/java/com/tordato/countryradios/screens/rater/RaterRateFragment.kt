package com.tordato.countryradios.screens.rater

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.tordato.countryradios.R

/** The rater's second step: will the user rate the app on the store? The answer goes to the activity. */
class RaterRateFragment : Fragment(R.layout.fragment_rater_rate) {
    interface Listener {
        fun onRateResult(rated: Boolean)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The hosting activity must implement Listener, or this cast throws ClassCastException;
        // the answer is passed on, not kept here.
        val listener = requireActivity() as Listener
        view.findViewById<View>(R.id.tv_rater_yes).setOnClickListener { listener.onRateResult(true) }
        view.findViewById<View>(R.id.tv_rater_no).setOnClickListener { listener.onRateResult(false) }
    }
}
