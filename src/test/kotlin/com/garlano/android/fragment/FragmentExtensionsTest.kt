/*
 * Robolectric tests of the host application's startup and of the viewBinding delegate.
 * BoundFragment stores a binding through the delegate in onCreateView. The second test adds the
 * fragment to a bare activity and checks that the binding's root is the fragment's view. It then
 * removes the fragment and expects reading the binding to throw IllegalStateException.
 */
package com.garlano.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import com.garlano.ituner.MyApplication
import com.tordato.countryradios.CountryRadiosApplication
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FragmentExtensionsTest {

    class RootBinding(private val root: View) : ViewBinding {
        override fun getRoot() = root
    }

    class BoundFragment : Fragment() {
        /**
         * Setting the property stores the binding for the current view; the test expects a read
         * after the view is destroyed to throw.
         */
        var binding: RootBinding by viewBinding()

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            binding = RootBinding(FrameLayout(inflater.context))
            return binding.root
        }
    }

    @Test
    fun `the host starts the application that the manifest names`() {
        val app = RuntimeEnvironment.getApplication()
        // The manifest's application class and both static instance holders must resolve to the
        // very same object.
        assertTrue(app is CountryRadiosApplication)
        assertSame(app, CountryRadiosApplication.getInstance())
        assertSame(app, MyApplication.instance)
    }

    @Test
    fun `viewBinding hands out the binding while the view lives and drops it after`() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = BoundFragment()
        // commitNow runs the transaction synchronously, so onCreateView has run before the
        // assertion below.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertSame(fragment.view, fragment.binding.root)

        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertThrows(IllegalStateException::class.java) { fragment.binding }
    }
}
