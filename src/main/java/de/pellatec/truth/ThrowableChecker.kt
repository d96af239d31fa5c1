package de.pellatec.truth

/** Matches throwables whose stack, or a cause's, runs through a known hooking framework. */
class ThrowableChecker {
    private val hookPackages = listOf("de.robv.android.xposed", "com.saurik.substrate", "re.frida")

    /**
     * This walks the throwable and then each cause. A frame matches by class-name prefix, so
     * subpackages match too.
     */
    fun matches(e: Throwable): Boolean = generateSequence(e) { it.cause }.any { throwable ->
        throwable.stackTrace.any { frame -> hookPackages.any { frame.className.startsWith(it) } }
    }
}
