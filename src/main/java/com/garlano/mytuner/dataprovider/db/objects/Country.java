/*
 * Wraps a greenDAO country row as a navigation item and offers static lookups that read countries
 * through a DaoSession. Getters read straight through to the wrapped row, and each list lookup
 * passes its query result through convertList, which drops null rows and keeps the query order.
 * getClosestCountry reaches a country through the City lookup instead of the country table.
 * getAllWithStationsExceptId filters countries by their joined radio rows.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCountry;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCountryDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class Country implements NavigationEntityItem {

    /**
     * The wrapped row; every getter reads from it on each call, so later changes to the row show
     * through.
     */
    private final GDAOCountry mDbCountry;

    public Country(GDAOCountry country) {
        mDbCountry = country;
    }

    public long getId()        { return mDbCountry.getId(); }
    public String getName()    { return mDbCountry.getName(); }
    public String getFlagUrl() { return mDbCountry.getFlag_url(); }
    public String getCode()    { return mDbCountry.getCode(); }
    public boolean getEnabled(){ return mDbCountry.getShow_in_list(); }
    public boolean getUseStates() { return mDbCountry.getUse_states(); }

    @NonNull
    public String getLocalFlagUrl() { return String.format("drawable/country_%s", getCode()); }

    @Override
    public long getObjectId() {
        return getId();
    }

    /**
     * Returns null for a null input list, otherwise a new list in the same order with null entries
     * skipped, so an empty query result gives an empty list.
     */
    private static List<Country> convertList(List<GDAOCountry> dbCountries) {
        if (dbCountries == null) return null;

        List<Country> countries = new ArrayList<>();
        for (GDAOCountry dbCountry : dbCountries) {
            if (dbCountry == null) continue;

            Country country = new Country(dbCountry);
            countries.add(country);
        }
        return countries;
    }

    @Nullable
    public static Country getById(DaoSession session, long id) {
        // loadByRowId looks the row up by its SQLite rowid; an unknown id gives null and so a null
        // result.
        GDAOCountry country = session.getGDAOCountryDao().loadByRowId(id);
        return country != null ? new Country(country) : null;
    }

    @Nullable
    public static Country getByCountryCode(DaoSession session, String countryCode) {
        // LIKE matching makes % and _ in countryCode act as wildcards, and SQLite's LIKE ignores
        // case for ASCII letters; unique() gives null when nothing matches.
        GDAOCountry country = session.getGDAOCountryDao()
                .queryBuilder()
                .where(GDAOCountryDao.Properties.Code.like(countryCode))
                .unique();
        return country != null ? new Country(country) : null;
    }

    public static Country getClosestCountry(DaoSession session, @Nullable UserLocation userLocation) {
        // Stays null when no location is given or no closest city is found.
        Country closestCountry = null;
        if (userLocation != null) {
            City city = City.getClosest(session, userLocation);
            if (city != null) {
                closestCountry = city.getCountryObject();
            }
        }

        return closestCountry;
    }

    public static List<Country> getAll(DaoSession session) {
        // Countries with show_in_list false are left out, and the rest come back sorted by name.
        List<GDAOCountry> countries = session.getGDAOCountryDao().queryBuilder()
                .where(GDAOCountryDao.Properties.Show_in_list.eq(true))
                .orderAsc(GDAOCountryDao.Properties.Name)
                .list();

        return convertList(countries);
    }

    @Nullable
    public static List<Country> getAllWithStationsExceptId(@NonNull DaoSession session, long id) {
        // Keeps listed countries other than id, sorted by name, before the radio join narrows them
        // further.
        QueryBuilder builder = session.getGDAOCountryDao().queryBuilder()
                .where(GDAOCountryDao.Properties.Show_in_list.eq(true),
                        GDAOCountryDao.Properties.Id.notEq(id))
                .orderAsc(GDAOCountryDao.Properties.Name);

        // Only countries that have at least one visible radio
        builder.join(GDAOCountryDao.Properties.Id, GDAORadio.class, GDAORadioDao.Properties.Country)
                .where(GDAORadioDao.Properties.Country.notEq(id),
                        GDAORadioDao.Properties.Hidden.eq(false));

        // Without distinct the join yields one row per matching radio, so a country with three
        // visible radios would appear three times.
        builder.distinct();

        return convertList(builder.list());
    }
}
