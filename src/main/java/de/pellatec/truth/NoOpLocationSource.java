/*
 * LocationClient whose methods each return an already completed, successful Task with a null
 * result. Listeners therefore run at once, and lookups see no location. Update registrations
 * register nothing, so the matching removals have nothing to undo and also succeed.
 */
package de.pellatec.truth;

import android.app.PendingIntent;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.jetbrains.annotations.NotNull;

/**
 * {@link LocationClient} implementation that immediately completes tasks with ``null``.
 */
public final class NoOpLocationSource implements LocationClient {

  @NotNull
  @Override
  public Task<Location> getCurrentLocation(int priority, @NotNull CancellationToken cancellationToken) {
    // A successful task with a null result is not a failure: success listeners fire and getResult
    // returns null, so callers must handle a null Location.
    return Tasks.forResult(null);
  }

  @NotNull
  @Override
  public Task<Location> getLastLocation() {
    return Tasks.forResult(null);
  }

  @NotNull
  @Override
  public Task<Void> requestLocationUpdates(@NotNull LocationConfig request,
      @NotNull PendingIntent pendingIntent) {
    return Tasks.forResult(null);
  }

  @NotNull
  @Override
  public Task<Void> removeLocationUpdates(@NotNull PendingIntent pendingIntent) {
    return Tasks.forResult(null);
  }

  @NotNull
  @Override
  public Task<Void> requestLocationUpdates(@NotNull LocationConfig request,
      @NotNull LocationCallback callback, @NotNull Looper looper) {
    return Tasks.forResult(null);
  }

  @NotNull
  @Override
  public Task<Void> removeLocationUpdates(@NotNull LocationCallback callback) {
    return Tasks.forResult(null);
  }
}
