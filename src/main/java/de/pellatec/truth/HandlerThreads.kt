package de.pellatec.truth

import android.os.HandlerThread

/**
 * Starts and returns a [HandlerThread] with uncaughtexceptionhandler set. If given [suppressExceptions]
 * returns true for a thrown exception, the exception is suppressed.
 **/
fun HandlerThreads(suppressExceptions: (Throwable) -> Boolean = { false }): HandlerThread {
    // The nanoTime value only serves to give each thread a distinct name.
    return HandlerThread(System.nanoTime().toString()).apply {
        // A suppressed throwable is swallowed; any other is rethrown from the handler.
        setUncaughtExceptionHandler { _, throwable ->
            if (!suppressExceptions(throwable)) throw throwable
        }
        start()
    }
}
