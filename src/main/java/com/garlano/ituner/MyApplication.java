package com.garlano.ituner;

import android.app.Application;

import com.garlano.mytuner.dataprovider.db.greendao.DaoMaster;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;

/**
 * The application root of the itunerlib apps: the app's own Application extends it. Callers reach
 * it as {@code MyApplication.instance} or {@code MyApplication.getInstance()}.
 */
public class MyApplication extends Application {

    public static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    private DaoSession daoSession;

    /** The station catalog's database, opened on first use. */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "catalog.db").getWritableDb()).newSession();
        }
        return daoSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
