package de.pellatec.truth;

import com.google.gson.JsonObject;

import kotlin.NoWhenBranchMatchedException;

/**
 * Converts the [JsonConvertible] domain entities to Gson JSON objects, using a dedicated mapper for
 * each entity type.
 */
public abstract class EntityJsonMapper {

  public static final JsonObject toJson(JsonConvertible entity) {
    if (entity instanceof GeoSnapshot) {
      return SnapshotJsonMapper.toJson((GeoSnapshot) entity);
    } else if (entity instanceof DeviceStatus) {
      return DeviceStatusJsonMapper.toJson((DeviceStatus) entity);
    } else if (entity instanceof ConnectionRequest) {
      return ConnectionRequestJsonMapper.toJson((ConnectionRequest) entity);
    } else if (entity instanceof EventLog) {
      return EventLogJsonMapper.toJson((EventLog) entity);
    } else {
      throw new NoWhenBranchMatchedException();
    }
  }
}
