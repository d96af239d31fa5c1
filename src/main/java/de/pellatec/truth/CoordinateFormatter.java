/*
 * Turns a latitude/longitude pair, or a Location, into a string; the nested defaults helper
 * formats a Location by passing its latitude and longitude to formatCoordinates.
 */
package de.pellatec.truth;

import android.location.Location;

import org.jetbrains.annotations.NotNull;

/**
 * Converts latitude/longitude values into strings.
 */
public interface CoordinateFormatter {
  @NotNull
  String formatCoordinates(double latitude, double longitude);

  @NotNull
  String formatLocation(@NotNull Location location);

  abstract class CoordinateFormatterDefaults {
    /**
     * Delegating keeps both outputs identical for the same coordinates, and the location must be
     * non-null because its getters are called directly.
     */
    public static String formatLocation(CoordinateFormatter formatter, Location location) {
      return formatter.formatCoordinates(location.getLatitude(), location.getLongitude());
    }
  }
}
