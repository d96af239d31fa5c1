package de.pellatec.truth;

/**
 * Implementation of {@link GeoHashDao} that never returns cached data.
 */
public final class EmptyGeoHashDao implements GeoHashDao {

  @Override
  public GeoHashData findByRequest(String geoHash) {
    return null;
  }
}
