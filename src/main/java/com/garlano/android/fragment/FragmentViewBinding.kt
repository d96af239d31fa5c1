package com.garlano.android.fragment

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Holds a fragment's view binding while its view lives: set in onCreateView, dropped when that
 * view is destroyed, so the fragment never keeps a destroyed view.
 */
class FragmentViewBinding<T : ViewBinding>(fragment: Fragment) : ReadWriteProperty<Fragment, T> {
    private var binding: T? = null

    init {
        // Once the view is destroyed, reads throw instead of returning a binding to a dead view.
        fragment.observeOnDestroyView { binding = null }
    }

    /**
     * A read before onCreateView sets the binding, or after the view is gone, throws
     * IllegalStateException naming the property and the fragment.
     */
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        binding ?: throw IllegalStateException("${property.name} is only valid while the view of ${thisRef.javaClass.simpleName} lives")

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        binding = value
    }
}
