/*
 * Wraps a greenDAO region row and finds the regions of a country that hold stations. Both queries
 * share withRadios, which filters by country, sorts by name and joins the radio table so that only
 * regions with at least one station that is not hidden remain. hasStates stops at the first such
 * region, while getAllWithRadios wraps every one of them.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioList;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * A region (state) of a country, grouping its local stations.
 */
public class RadioList implements NavigationEntityItem {

    private final GDAORadioList mDbRadioList;

    public RadioList(GDAORadioList radioList) {
        mDbRadioList = radioList;
    }

    public long getId() { return mDbRadioList.getId(); }
    public String getName() { return mDbRadioList.getName(); }

    @Override
    public long getObjectId() { return getId(); }

    public static boolean hasStates(DaoSession session, long countryId) {
        // Limit 1 turns the query into an existence check, so one matching region is enough.
        return !withRadios(session, countryId).limit(1).list().isEmpty();
    }

    /**
     * The regions of the country that hold at least one visible station, by name.
     */
    public static List<RadioList> getAllWithRadios(DaoSession session, long countryId) {
        List<RadioList> lists = new ArrayList<>();
        for (GDAORadioList dbList : withRadios(session, countryId).list()) {
            lists.add(new RadioList(dbList));
        }
        return lists;
    }

    private static QueryBuilder<GDAORadioList> withRadios(DaoSession session, long countryId) {
        QueryBuilder<GDAORadioList> builder = session.getGDAORadioListDao().queryBuilder()
                .where(GDAORadioListDao.Properties.Country.eq(countryId))
                .orderAsc(GDAORadioListDao.Properties.Name);
        // The join on Radio_list pairs each region with its stations, and the Hidden filter drops
        // regions whose stations are all hidden.
        builder.join(GDAORadioListDao.Properties.Id, GDAORadio.class, GDAORadioDao.Properties.Radio_list)
                .where(GDAORadioDao.Properties.Hidden.eq(false));
        // The join yields one row per station, and distinct brings this back to one row per
        // region.
        return builder.distinct();
    }
}
