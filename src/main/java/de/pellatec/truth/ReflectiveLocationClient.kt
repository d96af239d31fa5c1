/*
 * Implements LocationClient by calling the fused location provider client through reflection. The
 * client is obtained lazily from LocationServices on first use, and every interface method funnels
 * into invokeClientMethod. That method looks the target up by name and parameter types on
 * FusedLocationProviderClient and invokes it. Before a request is passed along, the companion
 * RequestBuilder turns the LocationConfig into a LocationRequest. Each call returns a Task, or
 * null when the invoked method returns something other than a Task.
 */
package de.pellatec.truth

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

internal class ReflectiveLocationClient(private val context: Context) : LocationClient {
    private val client by lazy {
        // The static factory is invoked with a null receiver, and the lazy delegate defers this
        // lookup and the client creation until a call first needs them.
        LocationServices::class.java.getDeclaredMethod("getFusedLocationProviderClient", Context::class.java)
            .invoke(null, context)
    }
    private val clientClass by lazy { FusedLocationProviderClient::class.java }

    // Invokes the named client method reflectively; map keys are the arguments, values their parameter types
    private fun <T> invokeClientMethod(name: String, argumentTypes: Map<Any?, Class<*>>): Task<T>? {
        // An empty map selects the no-argument overload, which getLastLocation relies on.
        val result = if (argumentTypes.isEmpty()) {
            clientClass.getDeclaredMethod(name).invoke(client)
        } else {
            // mapOf keeps insertion order, so the types and arguments line up with the target's
            // parameter order. Arguments must be distinct, since equal keys would merge into one
            // entry and shorten both arrays.
            val parameterTypes = argumentTypes.values.toTypedArray()
            val args = argumentTypes.keys.toTypedArray()
            clientClass.getDeclaredMethod(name, *parameterTypes)
                .invoke(client, *args)
        }
        return runCatching {
            // A return value that is not a Task, including null from a method with no return
            // value, yields null rather than a failed Task.
            if (result is Task<*>) result as Task<T> else null
        }.getOrElse {
            Tasks.forException<T>(Exception(it))
        }
    }

    @Suppress("DEPRECATION")
    override fun requestLocationUpdates(config: LocationConfig, pendingIntent: PendingIntent): Task<Void>? =
        invokeClientMethod(
            "requestLocationUpdates", mapOf(
                toLocationRequest(config) to LocationRequest::class.java,
                pendingIntent to PendingIntent::class.java
            )
        )

    override fun requestLocationUpdates(config: LocationConfig, callback: LocationCallback, looper: Looper): Task<Void>? =
        invokeClientMethod(
            "requestLocationUpdates", mapOf(
                toLocationRequest(config) to LocationRequest::class.java,
                callback to LocationCallback::class.java,
                looper to Looper::class.java
            )
        )

    private fun toLocationRequest(config: LocationConfig): LocationRequest = RequestBuilder.toLocationRequest(config)

    /**
     * Priority is matched against the primitive int parameter, and the boxed key is unwrapped when
     * invoked.
     */
    @SuppressLint("MissingPermission")
    override fun getCurrentLocation(priority: Int, cancellationToken: CancellationToken?): Task<Location>? =
        invokeClientMethod(
            "getCurrentLocation",
            mapOf(priority to Int::class.javaPrimitiveType!!, cancellationToken to CancellationToken::class.java)
        )

    @Suppress("DEPRECATION", "MissingPermission")
    override fun getLastLocation(): Task<Location>? = invokeClientMethod("getLastLocation", emptyMap())
    override fun removeLocationUpdates(pendingIntent: PendingIntent): Task<Void>? =
        invokeClientMethod("removeLocationUpdates", mapOf(pendingIntent to PendingIntent::class.java))

    override fun removeLocationUpdates(callback: LocationCallback): Task<Void>? =
        invokeClientMethod("removeLocationUpdates", mapOf(callback to LocationCallback::class.java))

    companion object RequestBuilder {
        fun toLocationRequest(config: LocationConfig): LocationRequest = try {
            @Suppress("DEPRECATION")
            LocationRequest.create().apply {
                setInterval(config.intervalMillis)
                setSmallestDisplacement(config.minUpdateDistanceMeters)
                setPriority(config.priority)
                setFastestInterval(config.minUpdateIntervalMillis)
                setMaxWaitTime(config.maxUpdateDelayMillis)
                // Expiration and update count are set only when the config supplies them, so
                // otherwise the request keeps its defaults.
                config.durationMillis?.let { setExpirationDuration(it.toLong()) }
                config.maxUpdates?.let { setNumUpdates(it.toInt()) }
            }
        } catch (e: ClassNotFoundException) {
            throw ClassLoadException(e)
        } catch (e: NoClassDefFoundError) {
            // Both class-loading failures surface as one ClassLoadException type, so callers need
            // only a single catch.
            throw ClassLoadException(ClassNotFoundException(e.message, e))
        }
    }
}
