package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlano.ituner.location.MytunerLocation;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenre;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenreDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Wrapper over a greenDAO radio station row. The queries leave hidden stations out and rank the
 * rest by their catalog rank (1 is the most popular).
 */
public class Radio extends Playable implements UserSelectable {

    private final GDAORadio mDbRadio;

    public Radio(GDAORadio radio) {
        mDbRadio = radio;
    }

    @Override
    public long getObjectId() { return mDbRadio.getId(); }

    public String getName() { return mDbRadio.getName(); }
    public String getStreamUrl() { return mDbRadio.getStream_url(); }
    public Double getLatitude() { return mDbRadio.getLatitude(); }
    public Double getLongitude() { return mDbRadio.getLongitude(); }

    @Override
    public String getTitle() { return getName(); }

    /**
     * The distance to the user where both positions are known, else nothing.
     */
    @Override
    public String getSubTitle(@Nullable MytunerLocation location) {
        // Returns an empty string, never null, when there is nothing to show.
        if (location == null || getLatitude() == null || getLongitude() == null) return "";
        double km = new UserLocation(location.getLatitude(), location.getLongitude())
                .distanceTo(getLatitude(), getLongitude());
        // Locale.US keeps the digits the same on every device. %.0f rounds, so 12.6 km shows as
        // "13 km".
        return String.format(java.util.Locale.US, "%.0f km", km);
    }

    @Override
    public String getImageURL() { return mDbRadio.getImage_url(); }

    @Override
    public String getMediaID() { return "Radio:" + getObjectId(); }

    private static List<Radio> convertList(List<GDAORadio> dbRadios) {
        List<Radio> radios = new ArrayList<>();
        for (GDAORadio dbRadio : dbRadios) {
            radios.add(new Radio(dbRadio));
        }
        return radios;
    }

    /**
     * This is the base of the listing queries: hidden stations drop out and rank 1 comes first.
     * Each later where() is joined to these with AND.
     */
    private static QueryBuilder<GDAORadio> visible(DaoSession session) {
        return session.getGDAORadioDao().queryBuilder()
                .where(GDAORadioDao.Properties.Hidden.eq(false))
                .orderAsc(GDAORadioDao.Properties.Rank);
    }

    /** A count below zero means no limit. */
    private static List<Radio> list(QueryBuilder<GDAORadio> builder, int count) {
        // Zero gives an empty list, while -1 returns every match.
        if (count >= 0) builder.limit(count);
        return convertList(builder.list());
    }

    @Nullable
    public static List<Radio> getTop(DaoSession session, int count) {
        return list(visible(session), count);
    }

    @Nullable
    public static List<Radio> getTopForCountry(DaoSession session, long countryId, int count) {
        return list(visible(session).where(GDAORadioDao.Properties.Country.eq(countryId)), count);
    }

    /**
     * The top stations of the region around the user's closest city of the country; the country's
     * top stations when the location, that city or its region is unknown.
     */
    @Nullable
    public static List<Radio> getTopForNearestState(DaoSession session, long countryId,
                                                    @Nullable MytunerLocation location, int count) {
        if (location != null) {
            GDAOCity city = City.closest(session,
                    new UserLocation(location.getLatitude(), location.getLongitude()), countryId);
            // A city without a region falls back to the country's top stations.
            if (city != null && city.getRadio_list() != null) {
                List<Radio> regional = getAllForRadioList(session, city.getRadio_list(), count);
                // A region whose stations are all hidden gives an empty list, which also falls
                // back to the country's top.
                if (!regional.isEmpty()) return regional;
            }
        }
        return getTopForCountry(session, countryId, count);
    }

    /**
     * Stations with a position, the closest to the given location first.
     */
    @Nullable
    public static List<Radio> getClosest(DaoSession session, @NonNull MytunerLocation location, int count) {
        final UserLocation user = new UserLocation(location.getLatitude(), location.getLongitude());
        // Every visible station with a position is loaded here, because distance can only be
        // sorted in memory; the count is applied afterwards.
        List<Radio> radios = convertList(visible(session)
                .where(GDAORadioDao.Properties.Latitude.isNotNull(), GDAORadioDao.Properties.Longitude.isNotNull())
                .list());
        // Collections.sort is stable, so stations at equal distance keep their rank order.
        Collections.sort(radios, Comparator.comparingDouble(
                (Radio radio) -> user.distanceTo(radio.getLatitude(), radio.getLongitude())));
        // A negative count keeps all. Otherwise subList returns a view of the sorted list, not a
        // copy.
        return count >= 0 && radios.size() > count ? radios.subList(0, count) : radios;
    }

    public static long countForRadioList(DaoSession session, long radioListId) {
        return visible(session).where(GDAORadioDao.Properties.Radio_list.eq(radioListId)).count();
    }

    public static List<Radio> getAllForRadioList(DaoSession session, long radioListId, int count) {
        return list(visible(session).where(GDAORadioDao.Properties.Radio_list.eq(radioListId)), count);
    }

    /**
     * The stations with the given ids, in the order of the ids; unknown ids are skipped.
     */
    public static List<Radio> getAllForIdsSorted(DaoSession session, List<Long> ids) {
        HashMap<Long, Radio> byId = getAllForIds(session, ids);
        List<Radio> radios = new ArrayList<>();
        for (Long id : ids) {
            // A duplicate id adds the same station twice.
            Radio radio = byId.get(id);
            if (radio != null) radios.add(radio);
        }
        return radios;
    }

    public static HashMap<Long, Radio> getAllForIds(DaoSession session, List<Long> ids) {
        HashMap<Long, Radio> byId = new HashMap<>();
        // This query keeps hidden stations and does not sort; getAllForIdsSorted takes its order
        // from the ids.
        for (GDAORadio dbRadio : session.getGDAORadioDao().queryBuilder()
                .where(GDAORadioDao.Properties.Id.in(ids)).list()) {
            byId.put(dbRadio.getId(), new Radio(dbRadio));
        }
        return byId;
    }

    /**
     * The top stations of every country but the given one.
     */
    public static List<Radio> getTopNonLocalRadios(DaoSession session, long countryId, int count) {
        return list(visible(session).where(GDAORadioDao.Properties.Country.notEq(countryId)), count);
    }

    /**
     * The best-ranked station of the country whose name holds the query, ignoring case.
     */
    @Nullable
    public static Radio searchRadio(DaoSession session, String query, Country country) {
        List<Radio> found = list(visible(session).where(
                GDAORadioDao.Properties.Country.eq(country.getId()),
                GDAORadioDao.Properties.Name.like("%" + query.trim() + "%")), 1);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The stations of every country whose name holds the query, ignoring case, best-ranked first.
     */
    public static List<Radio> search(DaoSession session, String query, int count) {
        return list(visible(session).where(GDAORadioDao.Properties.Name.like("%" + query.trim() + "%")), count);
    }

    private static QueryBuilder<GDAORadio> withGenre(QueryBuilder<GDAORadio> builder, long genreId) {
        // distinct() keeps each station once, however many matching rows the genre join gives.
        builder.join(GDAORadioDao.Properties.Id, GDAORadioGenre.class, GDAORadioGenreDao.Properties.Radio)
                .where(GDAORadioGenreDao.Properties.Genre.eq(genreId));
        return builder.distinct();
    }

    public static long countForGenreOutsideCountry(DaoSession session, long countryId, long genreId) {
        // The matching rows are loaded and counted in memory.
        return withGenre(visible(session).where(GDAORadioDao.Properties.Country.notEq(countryId)), genreId)
                .list().size();
    }

    public static long countForCountry(DaoSession session, long countryId) {
        return visible(session).where(GDAORadioDao.Properties.Country.eq(countryId)).count();
    }

    /**
     * World stations: those of the given country, else of every country but the current one,
     * narrowed to a genre when one is given.
     */
    @Nullable
    public static List<Radio> getAllWithFilters(DaoSession session, long currentCountryId,
                                                @Nullable Long countryId, @Nullable Long genreId) {
        QueryBuilder<GDAORadio> builder = visible(session).where(countryId != null
                ? GDAORadioDao.Properties.Country.eq(countryId)
                : GDAORadioDao.Properties.Country.notEq(currentCountryId));
        // withGenre changes the builder in place, so its return value is not needed.
        if (genreId != null) withGenre(builder, genreId);
        return convertList(builder.list());
    }
}
