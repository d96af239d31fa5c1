package com.tordato.countryradios.base.viewmodel

/** The state of a request that a screen waits on, with the data it gives. */
sealed class AppAsyncRequest<out T> {
    /**
     * Typed as Nothing so it fits a request of any type.
     */
    object Loading : AppAsyncRequest<Nothing>()

    data class Failed<T>(val throwable: Throwable) : AppAsyncRequest<T>() {
        /**
         * A message alone is wrapped in a plain Exception.
         */
        constructor(message: String) : this(Exception(message))
    }

    data class Success<T>(val data: T) : AppAsyncRequest<T>()
}
