package de.pellatec.truth

import android.os.HandlerThread

/**
 * Starts and returns a [HandlerThread] with uncaughtexceptionhandler set. If given [suppressExceptions]
 * returns true for a thrown exception, the exception is suppressed.
 **/
fun HandlerThreads(suppressExceptions: (Throwable) -> Boolean = { false }): HandlerThread {
    // The nanoTime value only serves to give each thread a distinct name.
    return HandlerThread(System.nanoTime().toString()).apply {
        // A suppressed throwable is swallowed; any other goes to the default handler, as if none
        // were set here.
        setUncaughtExceptionHandler { thread, throwable ->
            if (!suppressExceptions(throwable)) Thread.getDefaultUncaughtExceptionHandler()?.uncaughtException(thread, throwable)
        }
        start()
    }
}
