// Stand-in for androidx.viewbinding (not served here): the members the generated bindings call.
package androidx.viewbinding;

import android.view.View;

/** A class that holds the views of one layout. */
public interface ViewBinding {
    View getRoot();
}
