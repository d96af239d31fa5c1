/*
 * Builds a flat JSON object from a GeoSnapshot with six snake_case properties: coarse latitude and
 * longitude, VPN and connection status, postal code and app.
 */
package de.pellatec.truth;

import com.google.gson.JsonObject;

public abstract class SnapshotJsonMapper {

  public static final JsonObject toJson(GeoSnapshot snapshot) {
    JsonObject json = new JsonObject();
    json.addProperty("latitude_coarse", snapshot.getLatitudeCoarse());
    json.addProperty("longitude_coarse", snapshot.getLongitudeCoarse());
    json.addProperty("vpn_status", snapshot.getVpnStatus());
    json.addProperty("connection_status", snapshot.getConnectionStatus());
    // Gson's addProperty stores a null value as JsonNull, so a missing postal code still appears
    // as a key.
    json.addProperty("postal_code", snapshot.getPostalCode());
    json.addProperty("app", snapshot.getApp());
    return json;
  }
}
