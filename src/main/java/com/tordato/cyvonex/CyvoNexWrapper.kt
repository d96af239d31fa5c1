/*
 * Starts and stops a location SDK at most once at a time, guarded by an AtomicBoolean. start
 * ignores blank app ids and repeat calls. Without coarse or fine location permission, start
 * registers a process-lifecycle observer, and that observer starts the SDK on the first resume
 * after the permission is granted. stop clears the flag so that start can run again, and failures
 * thrown by the SDK are passed to the caller's onFailure rather than rethrown.
 */
package com.tordato.cyvonex

import android.Manifest
import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import io.cyvonex.geolocation.CyvonexLocation
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

object CyvoNexWrapper {

	private val hasStarted = AtomicBoolean(false)

	fun start(application: Application, cyvoNexAppID: String, onFailure: ((Throwable) -> Unit)) {
		if (cyvoNexAppID.isBlank()) {
			return
		}

		// getAndSet checks and claims the flag in one atomic step, so two concurrent callers
		// cannot both get past it.
		if (hasStarted.getAndSet(true)) {
			return
		}

		// Without a location permission, wait for it before starting
		if (! hasAnyLocationPermissions(application)) {
			Timber.d("Waiting for location permission")
			observeLocationPermission(application, cyvoNexAppID, onFailure)
		} else {
			startSdk(application, cyvoNexAppID, onFailure)
		}
	}

	fun stop(application: Application, onFailure: ((Throwable) -> Unit)) {
		try {
			if (hasStarted.getAndSet(false)) {
				Timber.d("Stopping CyvoNex...")
				CyvonexLocation.stop(application.applicationContext)
			}
		} catch (t: Throwable) {
			onFailure(t)
		}
	}

	fun observeLocationPermission(
		application: Application, cyvoNexAppID: String,
		onFailure: ((Throwable) -> Unit)) {
		val alreadyStartedCyvoNex = AtomicBoolean(false)

		// Posted to the main looper because lifecycle observers must be added on the main thread.
		// addObserver replays the current state, so a process that is already resumed gets
		// onResume at once.
		Handler(Looper.getMainLooper()).post {
			val processLifecycle = ProcessLifecycleOwner.get().lifecycle
			processLifecycle.addObserver(object : DefaultLifecycleObserver {
				override fun onResume(owner: LifecycleOwner) {
					if (!alreadyStartedCyvoNex.get() && hasAnyLocationPermissions(application)) {
						alreadyStartedCyvoNex.set(true)

						startSdk(application, cyvoNexAppID, onFailure)

						// Removing the observer after the first start means later resumes do
						// nothing.
						processLifecycle.removeObserver(this)
					}
				}
			})
		}
	}

	fun startSdk(
		application: Application, cyvoNexAppID: String, onFailure: ((Throwable) -> Unit)) {
		try {
			// A build with FLAG_DEBUGGABLE set, such as a debug APK, uses the "dev" environment;
			// all other builds use "prod".
			val env = if (isDebuggable(application)) "dev" else "prod"
			Timber.d("Starting CyvoNex... ($env)")

			val location = CyvonexLocation.configure(
				application,
				cyvoNexAppID,
				2,
				env,        //"prod" or "dev"
				true)
			location.setDebugModeEnabled(false)
			location.start()

			Timber.d("DONE")
		} catch (t: Throwable) {
			onFailure(t)
		}
	}

	fun isDebuggable(application: Application) : Boolean {
		return (application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
	}

	fun hasAnyLocationPermissions(application: Application): Boolean {
		val neededPerms = listOf(
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
		)
		// Returns true as soon as either permission is granted, so coarse location alone is
		// enough.
		return neededPerms.any { permission ->
			ContextCompat.checkSelfPermission(
				application,
				permission
			) == PackageManager.PERMISSION_GRANTED
		}
	}
}
