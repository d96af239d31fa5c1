/*
 * Helpers that hold objects weakly and run code on them only while they are still reachable. Each
 * helper calls get() once, so the block works on a strong reference, and once the object is
 * collected the helper skips the block and returns null.
 */
package com.garlano.android

import java.lang.ref.WeakReference

fun <T : Any> T.weak() = WeakReference(this)

fun <T : Any> T.getWeak(): WeakReference<T> = WeakReference(this)


inline fun <T: Any, R: Any> WeakReference<T>.safeRun(block: T.() -> R?): R? = get()?.block()

inline fun <T: Any> WeakReference<T>.safeRun(block: T.() -> Unit) {
    get()?.block()
}


inline fun <T: Any, R: Any> safeWith(receiver: WeakReference<T>, block: T.() -> R?): R? = receiver.get()?.block()


inline fun <T: Any, R: Any> WeakReference<T>.safeLet(block: T.() -> R?): R? = get()?.block()


/**
 * Runs block on the referent and returns that referent, or null if it was collected.
 */
inline fun <T> WeakReference<T>.safeAlso(block: T.() -> Unit): T? = get()?.run { block(this); this }


inline fun <T: Any> WeakReference<T>.safeApply(block: T.() -> Unit): T? = get()?.run { block(this); this }


inline fun <T: Any> WeakReference<T>.safeTakeIf(predicate: T.() -> Boolean): T? = get()?.takeIf(predicate)


inline fun <T: Any> WeakReference<T>.safeTakeUnless(predicate: T.() -> Boolean): T? = get()?.takeUnless(predicate)
