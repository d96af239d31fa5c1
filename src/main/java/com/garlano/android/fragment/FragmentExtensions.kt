/*
 * Fragment helpers for creating a view binding and for running code each time the fragment's view
 * is torn down.
 */
package com.garlano.android.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding

fun <T : ViewBinding> Fragment.viewBinding() = FragmentViewBinding<T>(this)

fun Fragment.observeOnDestroyView(block: () -> Unit) {
    this@observeOnDestroyView.lifecycle.addObserver(object : DefaultLifecycleObserver {
        // Each non-null value from viewLifecycleOwnerLiveData is a new view lifecycle, and a new
        // observer is attached to each one, so recreated views each fire block again.
        override fun onCreate(owner: LifecycleOwner) {
            // Runs block whenever a view lifecycle of this fragment is destroyed
            this@observeOnDestroyView.viewLifecycleOwnerLiveData.observe(
                    this@observeOnDestroyView) { viewLifecycleOwner ->
                viewLifecycleOwner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) {
                        block()
                    }
                })
            }
        }

        // Removing the outer observer when the fragment itself is destroyed stops further
        // registrations.
        override fun onDestroy(owner: LifecycleOwner) = lifecycle.removeObserver(this)
    })
}
