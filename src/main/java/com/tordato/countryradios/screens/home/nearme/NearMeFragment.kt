/*
 * Shows nearby stations through a ListViewModel whose loader asks CountryContentRepository for
 * them, plus a button that triggers a location update. While the fragment is started, a receiver
 * registered for LOCATION_UPDATED reloads the list, so the outcome of that update shows without
 * reopening the screen. Permission results are handed back to the location manager, which owns the
 * request started by the button.
 */
package com.tordato.countryradios.screens.home.nearme

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.garlano.ituner.location.MytunerLocationManager
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.tordato.countryradios.R
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.common.PlayablesListFragment

/**
 * The stations nearest the user's last known location, the nearest first; without a location, the
 * prompt that asks for it.
 */
class NearMeFragment : PlayablesListFragment(R.layout.cr_fragment_near_me) {
    private val viewModel: ListViewModel by viewModels {
        // The repository is created inside the loader lambda, so each time ListViewModel calls it
        // a fresh one is built around GetLastLocationAny.
        viewModelFactory { initializer { ListViewModel { CountryContentRepository(GetLastLocationAny).getNearMeStations(-1) } } }
    }

    override val items get() = viewModel.items
    override val emptyText get() = R.string.TRANS_HOME_EMPTY_NEAR_ME

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val prompt = view.findViewById<View>(R.id.btn_continue)
        prompt.setOnClickListener { MytunerLocationManager.triggerLocationUpdate(this, REQUEST_LOCATION) }
        items.observe(viewLifecycleOwner) {
            // The prompt appears only after a load has succeeded with no known location. It stays
            // hidden while loading or after a failure, and a later Success with a location hides
            // it again.
            prompt.visibility = if (it is AppAsyncRequest.Success && GetLastLocationAny() == null) View.VISIBLE else View.GONE
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // requestCode is not checked, so any permission result this fragment receives goes to the
        // location manager.
        MytunerLocationManager.onRequestPermissionsResult(requireActivity(), permissions, grantResults)
    }

    private val locationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            viewModel.reload()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and removed in onStop, so reloads happen only while the fragment
        // is started and the receiver is not left registered once stopped.
        EventsHelper.registerReceiver(requireContext(), locationReceiver, LOCATION_UPDATED)
    }

    override fun onStop() {
        super.onStop()
        EventsHelper.unregisterReceiver(requireContext(), locationReceiver)
    }

    companion object {
        private const val REQUEST_LOCATION = 31
        private const val LOCATION_UPDATED = "com.garlano.mytuner.location.LOCATION_UPDATED"
    }
}
