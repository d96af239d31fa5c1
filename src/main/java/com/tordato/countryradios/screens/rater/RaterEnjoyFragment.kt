package com.tordato.countryradios.screens.rater

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.tordato.countryradios.R

/** The rater's first step: does the user enjoy the app? The answer goes to the activity. */
class RaterEnjoyFragment : Fragment(R.layout.fragment_rater_enjoy) {
    interface Listener {
        fun onEnjoyResult(enjoyed: Boolean)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The hosting activity must implement Listener; otherwise this cast throws
        // ClassCastException when the view is created.
        val listener = requireActivity() as Listener
        view.findViewById<View>(R.id.tv_rater_yes).setOnClickListener { listener.onEnjoyResult(true) }
        view.findViewById<View>(R.id.tv_rater_no).setOnClickListener { listener.onEnjoyResult(false) }
    }
}
