package com.garlano.fullstory

import android.view.View
import com.fullstory.FS
import com.garlano.fullstory.page.FSWrapperPage

/** The app's side of FullStory: named pages and the views it may or may not record. */
object FSWrapper {
    /**
     * properties fills a fresh map before the page is made. The page returned is not started;
     * callers call started().
     */
    fun page(name: String, properties: (MutableMap<String, Any>.() -> Unit)? = null): FSWrapperPage =
        FSWrapperPage(FS.page(name, mutableMapOf<String, Any>().apply { properties?.invoke(this) }))

    /**
     * A masked view's content is left out of the recording; unmask brings it back.
     */
    fun mask(view: View) = FS.mask(view)

    fun unmask(view: View) = FS.unmask(view)
}
