/*
 * Single lookup of a GeoHashData record keyed by a geohash string.
 */
package de.pellatec.truth;

public interface GeoHashDao {

  GeoHashData findByRequest(String geoHash);

}
