/*
 * Answers location queries through the Play services fused location client and turns its callback
 * Tasks into suspending calls. Both methods first check permission and return early when neither
 * location permission is held. Otherwise a successful Task, even one with a null location, becomes
 * a successful Result mapped through toLocationValue.
 */
package com.garlano.coreprovider.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlin.Result
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

class LocationProviderImpl(private val context: Context) : LocationProvider {

    @SuppressLint("MissingPermission")
    override suspend fun getCurrentLocation(
        timeoutMs: Long,
        ageMs: Long,
    ): Result<LocationValue?> {
        // A missing permission comes back as a failed Result rather than being thrown, and no
        // location client is created.
        if (!LocationProvider.hasPermission(context)) {
            return Result.failure(ERROR_PERMISSION_NOT_GRANTED)
        }

        // ageMs lets a cached fix up to that age be returned instead of a fresh one, and timeoutMs
        // bounds how long the request runs.
        val request = CurrentLocationRequest.Builder()
            .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
            .setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL)
            .setMaxUpdateAgeMillis(ageMs)
            .setDurationMillis(timeoutMs)
            .build()

        return suspendCancellableCoroutine { continuation ->
            val cancellationSource = CancellationTokenSource()

            // The request gives up after timeoutMs, and then answers with no location.
            LocationServices
                .getFusedLocationProviderClient(context)
                .getCurrentLocation(request, cancellationSource.token)
                .addOnSuccessListener {
                    continuation.resume(Result.success(it?.toLocationValue()))
                }
                .addOnFailureListener {
                    // Task failures are thrown from the suspended call instead of being returned
                    // as Result.failure, so callers must handle both paths.
                    continuation.resumeWithException(it)
                }

            // Stop the pending location request when the coroutine is cancelled
            continuation.invokeOnCancellation {
                cancellationSource.cancel()
            }
        }
    }

    @SuppressLint("MissingPermission")
    override suspend fun getLastLocation(): Result<LocationValue?> {
        if (!LocationProvider.hasPermission(context)) {
            return Result.failure(ERROR_PERMISSION_NOT_GRANTED)
        }
        // Unlike getCurrentLocation, this wait cannot be cancelled and the task is never
        // cancelled, so a cancelled caller stays suspended until the task completes.
        return suspendCoroutine { continuation ->
            LocationServices
                .getFusedLocationProviderClient(context)
                .lastLocation
                .addOnSuccessListener {
                    continuation.resume(Result.success(it?.toLocationValue()))
                }
                .addOnFailureListener {
                    continuation.resumeWithException(it)
                }
        }
    }
}

/**
 * This is a getter, so each access builds a new exception with its own stack trace.
 */
internal val ERROR_PERMISSION_NOT_GRANTED: RuntimeException
    get() = RuntimeException("LocationProvider error, COARSE and FINE permissions were not granted")

/**
 * Only latitude and longitude are copied over; all other Location fields are dropped.
 */
internal fun Location.toLocationValue(): LocationValue =
    LocationValue(
        latitude = latitude,
        longitude = longitude,
    )
