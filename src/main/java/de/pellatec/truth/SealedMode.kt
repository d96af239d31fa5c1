/*
 * Declares a closed set of two singleton modes for exhaustive when checks.
 */
package de.pellatec.truth

internal sealed class SealedMode {
    object FirstMode: SealedMode()
    object SecondMode: SealedMode()
}
