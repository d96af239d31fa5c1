/*
 * Room open-helper callbacks for a database holding one table, ghd. They create and drop the
 * schema, and they pass create, open and destructive-migration events on to the callbacks
 * registered on the GtDatabase_Impl. On validation they check that the table on disk matches the
 * expected shape. Room calls createAllTables for a new file, onOpen each time the database opens,
 * and onPreMigrate and onPostMigrate around migrations.
 */
package de.pellatec.truth;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import de.pellatec.truth.components.room.GtDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class DatabaseOpenDelegate extends RoomOpenHelper.Delegate {
    public final GtDatabase_Impl database;

    public DatabaseOpenDelegate(GtDatabase_Impl gtDatabase) {
      // Schema version that Room compares with the version stored in the file to decide whether
      // migration is needed.
      super(1);
      this.database = gtDatabase;
    }

    @Override
    public void createAllTables(final SupportSQLiteDatabase db) {
      // Column order id, gh_req, gh, pc, ca matches the insert in GeoHashDaoImpl; AUTOINCREMENT
      // keeps SQLite from reusing ids of deleted rows.
      db.execSQL("CREATE TABLE IF NOT EXISTS `ghd` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gh_req` TEXT NOT NULL, `gh` TEXT NOT NULL, `pc` TEXT NOT NULL, `ca` INTEGER NOT NULL)");
      // The index on ca serves the range delete on ca in GeoHashDaoImpl, and the one on gh serves
      // lookups by that column.
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_ghd_gh` ON `ghd` (`gh`)");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_ghd_ca` ON `ghd` (`ca`)");
      // room_master_table stores the identity hash that Room checks on open to detect a schema
      // that differs from the one this code expects.
      db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
      db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e5802a2e9bbf0c674f13ec78fe174e40')");
    }

    @Override
    public void dropAllTables(final SupportSQLiteDatabase db) {
      // The table is dropped before the callbacks run, so onDestructiveMigration sees the emptied
      // schema.
      db.execSQL("DROP TABLE IF EXISTS `ghd`");
      final List<? extends RoomDatabase.Callback> _callbacks = GtDatabase_Impl.getDropCallbacks(database);
      // A null list means no callbacks were registered, and the loop is skipped; the same pattern
      // repeats in onCreate and onOpen.
      if (_callbacks != null) {
        for (RoomDatabase.Callback _callback : _callbacks) {
          _callback.onDestructiveMigration(db);
        }
      }
    }

    @Override
    public void onCreate(final SupportSQLiteDatabase db) {
      final List<? extends RoomDatabase.Callback> _callbacks = GtDatabase_Impl.getCreateCallbacks(database);
      if (_callbacks != null) {
        for (RoomDatabase.Callback _callback : _callbacks) {
          _callback.onCreate(db);
        }
      }
    }

    @Override
    public void onOpen(final SupportSQLiteDatabase db) {
      // The connection is attached and the invalidation tracker is set up before any open callback
      // runs, so callbacks can already query through the database.
      GtDatabase_Impl.setDatabase(database, db);
      GtDatabase_Impl.initInvalidationTracker(database, db);
      final List<? extends RoomDatabase.Callback> _callbacks = GtDatabase_Impl.getOpenCallbacks(database);
      if (_callbacks != null) {
        for (RoomDatabase.Callback _callback : _callbacks) {
          _callback.onOpen(db);
        }
      }
    }

    @Override
    public void onPreMigrate(final SupportSQLiteDatabase db) {
      // Removes Room's FTS sync triggers before migration steps alter tables.
      DBUtil.dropFtsSyncTriggers(db);
    }

    /**
     * No post-migration work is done.
     */
    @Override
    public void onPostMigrate(final SupportSQLiteDatabase db) {
    }

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(
        final SupportSQLiteDatabase db) {
      // In each Column, the fourth argument is the primary-key position: 1 for the first INTEGER
      // column and 0 for columns outside the key.
      final HashMap<String, TableInfo.Column> _columnsGhd = new HashMap<String, TableInfo.Column>(5);
      _columnsGhd.put("", new TableInfo.Column("", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsGhd.put("gh_req", new TableInfo.Column("gh_req", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsGhd.put("", new TableInfo.Column("", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsGhd.put("", new TableInfo.Column("", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      _columnsGhd.put("", new TableInfo.Column("", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
      final HashSet<TableInfo.ForeignKey> _foreignKeysGhd = new HashSet<TableInfo.ForeignKey>(0);
      final HashSet<TableInfo.Index> _indicesGhd = new HashSet<TableInfo.Index>(2);
      _indicesGhd.add(new TableInfo.Index("", false, Arrays.asList(""), Arrays.asList("")));
      _indicesGhd.add(new TableInfo.Index("", false, Arrays.asList(""), Arrays.asList("")));
      final TableInfo _infoGhd = new TableInfo("", _columnsGhd, _foreignKeysGhd, _indicesGhd);
      // TableInfo.read inspects the live schema, and equals compares columns, foreign keys and
      // indices. Any mismatch yields an invalid result whose message shows the expected and found
      // shapes, which Room raises as an exception on open.
      final TableInfo _existingGhd = TableInfo.read(db, "");
      if (!_infoGhd.equals(_existingGhd)) {
        return new RoomOpenHelper.ValidationResult(false, "ghd(de.pellatec.truth.internal.room.GeoHashData).\n"
                + " Expected:\n" + _infoGhd + "\n"
                + " Found:\n" + _existingGhd);
      }
      // A valid result with no message lets the open continue.
      return new RoomOpenHelper.ValidationResult(true, null);
    }
  }
