/*
 * Wraps a greenDAO genre row as a navigation item; instances come only from the static lookups
 * because the constructor is private. Lookups either query the genre table directly or go through
 * the radio-genre link table to radios, keeping genres that have a visible radio outside a given
 * country. The two outside-country queries are compiled once into static fields on first use.
 * Later calls only rebind their parameters on a per-thread copy, so the session and country id of
 * the first call decide how the queries are built.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.Nullable;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOGenre;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOGenreDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenre;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenreDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.CountQuery;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class Genre implements NavigationEntityItem {

    private final GDAOGenre mDbGenre;

    private Genre(GDAOGenre genre) {
        mDbGenre = genre;
    }

    public long getId() { return mDbGenre.getId(); }
    /**
     * These setters change only the wrapped row in memory; nothing here writes it back to the
     * database.
     */
    public void setId(long id) { mDbGenre.setId(id); }

    public String getName() { return mDbGenre.getName(); }
    public void setName(String name) { mDbGenre.setName(name); }

    @Override
    public long getObjectId() {
        return getId();
    }

    @Nullable
    private static List<Genre> convertList(List<GDAOGenre> dbGenres) {
        // Null input gives null; null rows are skipped and the query order is kept.
        if (dbGenres == null) return null;

        List<Genre> genres = new ArrayList<>();
        for (GDAOGenre dbGenre : dbGenres) {
            if (dbGenre == null) continue;

            Genre genre = new Genre(dbGenre);
            genres.add(genre);
        }
        return genres;
    }

    @Nullable
    public static Genre get(DaoSession session, long id) {
        // unique() returns null when no genre has this id, which becomes a null result.
        GDAOGenre genre = session.getGDAOGenreDao().queryBuilder()
                .where(GDAOGenreDao.Properties.Id.eq(id))
                .unique();
        return genre != null ? new Genre(genre) : null;
    }

    @Nullable
    public static List<Genre> getAll(DaoSession session) {
        List<GDAOGenre> genres = session.getGDAOGenreDao().queryBuilder()
                .orderAsc(GDAOGenreDao.Properties.Name)
                .list();

        return convertList(genres);
    }

    // Built once and reused; parameters 0 (country) and 1 (hidden) are rebound on each call
    private static Query sGetAllWithRadiosOutsideCountry;
    @Nullable
    public static List<Genre> getAllWithRadiosOutsideCountry(DaoSession session, long countryId) {
        // Only the first call builds the query; its countryId serves only as the initial parameter
        // value, which is replaced below.
        if (sGetAllWithRadiosOutsideCountry == null) {
            QueryBuilder<GDAOGenre> qb = session
                    .getGDAOGenreDao()
                    .queryBuilder()
                    .distinct()
                    .orderAsc(GDAOGenreDao.Properties.Name);

            // Chains two joins: genre id to the link table's genre column, then, starting from
            // that join, the link's radio column to the radio id. The where conditions therefore
            // apply to radios reached through each link, and distinct collapses a genre linked to
            // several such radios into one row.
            qb.join((org.greenrobot.greendao.query.Join) qb.join(GDAOGenreDao.Properties.Id,
                    GDAORadioGenre.class, GDAORadioGenreDao.Properties.Genre),
                    GDAORadioGenreDao.Properties.Radio,
                    GDAORadio.class, GDAORadioDao.Properties.Id)
                    .where(GDAORadioDao.Properties.Country.notEq(countryId),
                            GDAORadioDao.Properties.Hidden.eq(false));

            sGetAllWithRadiosOutsideCountry = qb.build();
        }

        // forCurrentThread gives a query copy for the calling thread, so rebinding parameters here
        // does not disturb other threads using the shared query.
        return convertList(sGetAllWithRadiosOutsideCountry
                .forCurrentThread()
                .setParameter(0, countryId)
                .setParameter(1, false)
                .list());
    }

    // Built once and reused; parameters 0 (country) and 1 (hidden) are rebound on each call
    private static CountQuery sCountWithRadiosOutsideCountry;
    /**
     * Counts link rows rather than distinct genres: a genre linked to two qualifying radios adds
     * 2, and a radio with two genres also adds 2.
     */
    public static long countAllWithRadiosOutsideCountry(DaoSession session, long countryId) {
        if (sCountWithRadiosOutsideCountry == null) {
            // Built on the link table, not the genre table, with a single join to radios.
            QueryBuilder<GDAORadioGenre> qb = session.getGDAORadioGenreDao().queryBuilder();
            qb.join(GDAORadioGenreDao.Properties.Radio, GDAORadio.class, GDAORadioDao.Properties.Id)
                    .where(GDAORadioDao.Properties.Country.notEq(countryId), GDAORadioDao.Properties.Hidden.eq(false));
            sCountWithRadiosOutsideCountry = qb.buildCount();
        }

        // Uses the same per-thread rebinding as above; the total comes from a SQL COUNT over the
        // joined rows.
        return sCountWithRadiosOutsideCountry.forCurrentThread()
                .setParameter(0, countryId)
                .setParameter(1, false)
                .count();
    }
}
