/*
 * Wraps a catalog city row together with the DAO session it came from. That session lets
 * getCountryObject look up the city's country on each call. getClosest finds the city nearest a
 * user location by a linear scan over the rows. The package-level closest() can limit that scan to
 * one country. Instances exist only through getClosest, because the constructor is private.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.Nullable;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCityDao;

import java.util.List;

/**
 * A city of the catalog, which places a location in a country and a region.
 */
public class City {

    private final DaoSession mSession;
    private final GDAOCity mDbCity;

    private City(DaoSession session, GDAOCity city) {
        mSession = session;
        mDbCity = city;
    }

    public String getName() { return mDbCity.getName(); }

    public Country getCountryObject() {
        return Country.getById(mSession, mDbCity.getCountry());
    }

    @Nullable
    public static City getClosest(DaoSession session, UserLocation userLocation) {
        GDAOCity city = closest(session, userLocation, null);
        return city != null ? new City(session, city) : null;
    }

    /**
     * The city closest to the location, within the given country when one is given.
     */
    @Nullable
    static GDAOCity closest(DaoSession session, UserLocation userLocation, @Nullable Long countryId) {
        // Without a country id, every city row is loaded into memory; with one, the query returns
        // only that country's rows.
        List<GDAOCity> cities = countryId == null ? session.getGDAOCityDao().loadAll()
                : session.getGDAOCityDao().queryBuilder().where(GDAOCityDao.Properties.Country.eq(countryId)).list();
        GDAOCity closest = null;
        // Starting at MAX_VALUE means any finite distance replaces it; an empty list leaves
        // closest null.
        double best = Double.MAX_VALUE;
        for (GDAOCity city : cities) {
            double distance = userLocation.distanceTo(city.getLatitude(), city.getLongitude());
            // The comparison is strict, so a tie keeps the earlier city in load order. For
            // distances 5, 3 and 3, the second city wins.
            if (distance < best) {
                best = distance;
                closest = city;
            }
        }
        return closest;
    }
}
