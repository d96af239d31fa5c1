package de.pellatec.truth

/** Tells whether a throwable points at a tampered environment. */
interface ExceptionFilter {
    /**
     * True means the throwable is taken as a sign of tampering; false means an ordinary failure.
     */
    fun isSuspiciousThrowable(e: Throwable): Boolean
}
