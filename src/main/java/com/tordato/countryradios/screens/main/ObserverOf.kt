/*
 * Wraps a lambda as a lifecycle Observer for non-null values.
 */
package com.tordato.countryradios.screens.main

import androidx.lifecycle.Observer

@Suppress("FunctionName")
private fun <T : Any> Observer(
    observer: (T) -> Unit,
) = Observer<T>(observer)
