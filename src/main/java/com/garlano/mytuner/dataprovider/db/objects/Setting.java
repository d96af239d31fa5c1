/*
 * Stores numeric settings in the catalog database as decimal text under their key, and a write
 * replaces any older value of that key.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOSetting;

/**
 * Key-value settings kept in the catalog database, such as the catalog's server timestamp.
 */
public class Setting {

    public static long getLongSetting(DaoSession session, String key, long defaultValue) {
        GDAOSetting setting = session.getGDAOSettingDao().load(key);
        // A missing row or a null value gives the default, and a stored value that is not a whole
        // number makes parseLong throw.
        return setting != null && setting.getValue() != null ? Long.parseLong(setting.getValue()) : defaultValue;
    }

    public static void setLongSetting(DaoSession session, String key, long value) {
        session.getGDAOSettingDao().insertOrReplace(new GDAOSetting(key, Long.toString(value)));
    }
}
