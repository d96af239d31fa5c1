package de.pellatec.truth;

public abstract class TimeUtils {

  /**
   * Calculates the number of elapsed milliseconds between [startMillis] and [endMillis]. The
   * overload with a default mask defaults [endMillis] to the current wall-clock time.
   */
  public static final long elapsedMillis(long startMillis, long endMillis) {
    return endMillis - startMillis;
  }

  public static long elapsedMillis(long startMillis, long endMillis, int mask, Object unused) {
    return elapsedMillis(startMillis, (mask & 2) != 0 ? System.currentTimeMillis() : endMillis);
  }
}
