/*
 * Synchronous store contract: it reads a status snapshot, the latest DeviceStatus and a nullable
 * enabled flag. It also takes writes of the flag, connection requests, results and location
 * entries, with insertEntry returning a Long.
 */
package de.pellatec.truth;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores device status snapshots, connection requests and location entries.
 */
public interface LocationStore {
  @NotNull
  StatusSnapshot getSnapshot();

  @NotNull
  DeviceStatus getLatest();

  @Nullable
  Boolean getEnabledFlag();

  boolean setEnabled(boolean enabled);

  boolean handleRequest(ConnectionRequest request);

  boolean handleResult(DeviceStatus status);

  Long insertEntry(LocationSnapshotRequest request);

  boolean updateEntry(long id, LocationSnapshotRequest request);
}
