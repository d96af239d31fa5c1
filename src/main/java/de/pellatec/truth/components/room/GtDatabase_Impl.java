/*
 * Sets up Room for the geohash cache. It builds the open helper, whose callback hands schema work
 * to DatabaseOpenDelegate. It builds an invalidation tracker that watches only table ghd, creates
 * GeoHashDao lazily and provides a wipe of that table. The static methods at the end let the
 * delegate, which lives in another package, read the callback list and reach Room's protected
 * database field and tracker setup on this instance.
 */
package de.pellatec.truth.components.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import de.pellatec.truth.DatabaseOpenDelegate;
import de.pellatec.truth.GeoHashDao;
import de.pellatec.truth.GeoHashDaoImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Room implementation of {@link GtDatabase}, in the form Room generates; its open delegate is
 * {@link DatabaseOpenDelegate}, which reaches Room's protected state through the static bridges.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GtDatabase_Impl extends GtDatabase {
  // Volatile, so the unlocked read in geoHashDao sees a fully built DAO that another thread
  // published.
  private volatile GeoHashDao _geoHashDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Room compares these two strings with the hash stored in the database file when it opens the
    // file, to detect a schema mismatch.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config,
        new DatabaseOpenDelegate(this), "e5802a2e9bbf0c674f13ec78fe174e40",
        "e5802a2e9bbf0c674f13ec78fe174e40");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration
        .builder(config.context).name(config.name).callback(_openCallback).build();
    // The helper factory comes from the builder's configuration; this method supplies only the
    // file name and the open callback.
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so the tracker watches ghd alone.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ghd");
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread, since the delete, checkpoint and VACUUM below
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Room's own transaction methods are used rather than the raw database's, so Room's
      // bookkeeping stays in step with the delete.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ghd`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves the changes into the main file and
      // VACUUM then shrinks it. VACUUM is skipped while an outer transaction is still open,
      // because SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO reports the type converters it needs, so Room can check that the builder supplied
    // them.
    _typeConvertersMap.put(GeoHashDao.class, GeoHashDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return Collections.emptySet();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Collections.emptyList();
  }

  @Override
  public GeoHashDao geoHashDao() {
    // Double-checked locking: once the DAO exists, this fast path skips the lock, and the recheck
    // inside the lock stops two threads from each building a DAO.
    if (_geoHashDao != null) {
      return _geoHashDao;
    }
    synchronized (this) {
      if (_geoHashDao == null) {
        _geoHashDao = new GeoHashDaoImpl(this);
      }
      return _geoHashDao;
    }
  }

  // All three getters return the same mCallbacks list; the method name only tells which event the
  // caller is serving.
  public static List<? extends RoomDatabase.Callback> getDropCallbacks(GtDatabase_Impl database) {
    return database.mCallbacks;
  }

  public static List<? extends RoomDatabase.Callback> getCreateCallbacks(GtDatabase_Impl database) {
    return database.mCallbacks;
  }

  public static List<? extends RoomDatabase.Callback> getOpenCallbacks(GtDatabase_Impl database) {
    return database.mCallbacks;
  }

  // Stores the opened database in Room's protected field, which the base class's query and
  // transaction methods read.
  public static void setDatabase(GtDatabase_Impl database, SupportSQLiteDatabase db) {
    database.mDatabase = db;
  }

  // Passes the opened database to Room's protected tracker setup, which code outside this subclass
  // cannot call directly.
  public static void initInvalidationTracker(GtDatabase_Impl database, SupportSQLiteDatabase db) {
    database.internalInitInvalidationTracker(db);
  }
}
