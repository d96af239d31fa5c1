package com.garlano.ituner

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Runs [block]; what it throws is reported to Crashlytics instead. */
inline fun runWithCrashlytics(block: () -> Unit) {
    // runCatching catches every Throwable, Errors included, so nothing thrown by block reaches the
    // caller.
    runCatching(block).onFailure { FirebaseCrashlytics.getInstance().recordException(it) }
}
