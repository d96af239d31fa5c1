/*
 * Adapts the Play Services fused location client to the app's LocationClient interface by
 * forwarding every call unchanged. The update requests first translate the app's LocationConfig
 * into a LocationRequest. That translation always copies the intervals, minimum distance, priority
 * and maximum delay, and copies duration and maximum update count only when the config supplies
 * them.
 */
package de.pellatec.truth;

import android.app.PendingIntent;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;

import org.jetbrains.annotations.NotNull;

/**
 * {@link LocationClient} backed by Google Play Services' {@link FusedLocationProviderClient}.
 */
public class FusedLocationSource implements LocationClient {

  public final FusedLocationProviderClient client;

  public FusedLocationSource(@NotNull FusedLocationProviderClient client) {
    this.client = client;
  }

  @NotNull
  @Override
  public Task<Location> getCurrentLocation(int priority, @NotNull CancellationToken token) {
    return client.getCurrentLocation(priority, token);
  }

  @NotNull
  @Override
  public Task<Location> getLastLocation() {
    return client.getLastLocation();
  }

  @NotNull
  @Override
  public Task<Void> requestLocationUpdates(@NotNull LocationConfig request,
      @NotNull PendingIntent pendingIntent) {
    // The PendingIntent variant delivers updates by intent, while the callback variant below
    // delivers them on the given Looper; each is cancelled with the removeLocationUpdates overload
    // that takes the same intent or callback.
    return client.requestLocationUpdates(toLocationRequest(request), pendingIntent);
  }

  @NotNull
  @Override
  public Task<Void> removeLocationUpdates(@NotNull PendingIntent pendingIntent) {
    return client.removeLocationUpdates(pendingIntent);
  }

  @NotNull
  @Override
  public Task<Void> requestLocationUpdates(@NotNull LocationConfig request,
      @NotNull LocationCallback callback, @NotNull Looper looper) {
    return client.requestLocationUpdates(toLocationRequest(request), callback, looper);
  }

  @NotNull
  @Override
  public Task<Void> removeLocationUpdates(@NotNull LocationCallback callback) {
    return client.removeLocationUpdates(callback);
  }

  @NotNull
  public LocationRequest toLocationRequest(@NotNull LocationConfig cfg) {
    try {
      // The Builder constructor already takes the interval, so setIntervalMillis repeats the same
      // value.
      LocationRequest.Builder builder = new LocationRequest.Builder(cfg.getIntervalMillis())
          .setIntervalMillis(cfg.getIntervalMillis())
          .setMinUpdateIntervalMillis(cfg.getMinUpdateIntervalMillis())
          .setMinUpdateDistanceMeters(cfg.getMinUpdateDistanceMeters())
          .setPriority(cfg.getPriority())
          .setMaxUpdateDelayMillis(cfg.getMaxUpdateDelayMillis());

      // A null duration leaves the builder's default in place; a non-null value is truncated by
      // longValue, so 1500.7 becomes 1500.
      Number duration = cfg.getDurationMillis();
      if (duration != null) {
        builder.setDurationMillis(duration.longValue());
      }

      // In the same way, a null maximum update count keeps the builder's default.
      Number maxUpdates = cfg.getMaxUpdates();
      if (maxUpdates != null) {
        builder.setMaxUpdates(maxUpdates.intValue());
      }

      return builder.build();
    } catch (Exception e) {
      // A missing class is rethrown, undeclared, as ClassLoadException
      if (e instanceof ClassNotFoundException) {
        // sneakyThrow is bound to RuntimeException, so the checked ClassLoadException leaves this
        // method without a throws clause; the outer throw only ends the branch, because
        // sneakyThrow never returns normally.
        throw FusedLocationSource.<RuntimeException>sneakyThrow(
            new ClassLoadException((ClassNotFoundException) e));
      }
      // Every other exception is rethrown unchanged.
      throw e;
    }
  }

  /**
   * The cast to T is erased at runtime, so the given Throwable, checked or not, is thrown as it
   * is.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
