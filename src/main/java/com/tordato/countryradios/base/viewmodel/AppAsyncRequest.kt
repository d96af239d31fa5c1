package com.tordato.countryradios.base.viewmodel

/** The state of a request that a screen waits on. */
sealed class AppAsyncRequest {
    object Loading : AppAsyncRequest()

    data class Failed<T>(val error: T) : AppAsyncRequest()

    data class Success<T>(val data: T) : AppAsyncRequest()
}
