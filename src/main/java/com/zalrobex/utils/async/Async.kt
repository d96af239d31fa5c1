package com.zalrobex.utils.async

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Cached pool: idle threads are reused, otherwise a new thread starts, with no cap.
 */
private val executor: ExecutorService = Executors.newCachedThreadPool()

/** Runs [task] on a background thread, with this as its receiver. */
fun <T> T.doAsync(task: T.() -> Unit): Future<*> = executor.submit { task() }
