/*
 * Declares suspend-style location operations, callable from Java with an explicit Continuation:
 * fetching the current or last device location, persisting a snapshot request for a Long result,
 * and flows of locations and status. Two synchronous helpers build a GeoSnapshot from a location,
 * network type, privacy level and optional postal code, and derive a string from a location.
 */
package de.pellatec.truth;

import android.content.Context;
import android.location.Location;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Repository for device locations and persisted location entries.
 */
public interface LocationRepository extends LocationSource {
  @Nullable
  Object fetchCurrentLocation(@NotNull Context context, @NotNull Continuation<? super Location> continuation);

  @Nullable
  Object fetchLastLocation(@NotNull Context context, @NotNull Continuation<? super Location> continuation);

  /**
   * As with the other Object-returning methods, the return value is either the result itself or
   * Kotlin's suspension marker, in which case the Long arrives later through the continuation.
   */
  @Nullable
  Object persistEntry(@NotNull LocationSnapshotRequest request, @NotNull Continuation<? super Long> continuation);

  @NotNull
  Flow observeLocations();

  @NotNull
  Flow observeStatus();

  @NotNull
  GeoSnapshot createSnapshot(@NotNull Location location, @NotNull NetworkType networkType, @NotNull PrivacyLevel privacyLevel, @Nullable String postalCode);

  @NotNull
  String toGeoHash(@NotNull Location location);
}
