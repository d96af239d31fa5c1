package com.garlano.fullstory.page

import com.fullstory.FS

/** A FullStory page, started while its screen shows. */
class FSWrapperPage(private val page: FS.FSPage) {
    /**
     * Call started() when the screen shows and ended() when it leaves, so each visit is one page.
     */
    fun started() = page.start()

    fun updateProperties(properties: Map<String, Any>) = page.updateProperties(properties)

    fun ended() = page.end()
}
