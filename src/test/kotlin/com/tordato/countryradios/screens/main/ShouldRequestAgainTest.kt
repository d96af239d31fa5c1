/*
 * Checks shouldRequestAgain, which decides whether the consent popup is shown again from the
 * stored consent, a time value and the popup configuration.
 */
package com.tordato.countryradios.screens.main

import com.tordato.countryradios.remoteconfig.cmppopup.CmpPopupConfiguration
import org.junit.Assert.assertEquals
import org.junit.Test

class ShouldRequestAgainTest {
    private val config = CmpPopupConfiguration(timeSinceFirstLaunchMinutes = 0, timeSinceLastPopupMinutes = 60)
    private fun again(consented: Boolean?, minutesAgo: Long) =
        shouldRequestAgain({ consented }, { 0L }, minutesAgo * 60_000, config)

    @Test
    fun `the consent popup comes again only for refused ads, once the configured minutes have passed`() {
        // No stored answer gives null; consent given gives false; refused gives false at 59
        // minutes and true at exactly 60.
        assertEquals(null, again(null, 120))
        assertEquals(false, again(true, 120))
        assertEquals(false, again(false, 59))
        assertEquals(true, again(false, 60))
    }
}
