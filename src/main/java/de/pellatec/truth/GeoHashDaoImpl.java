/*
 * Room-style data access for the ghd table. The constructor builds prepared insert, delete-by-id,
 * delete-older-than and clear statements once, and findByRequest runs a one-row query keyed on
 * gh_req. Each statement's SQL is created lazily and reused through the database, and the adapters
 * bind GeoHashData fields by parameter position. Only findByRequest belongs to GeoHashDao; the
 * other statements are held in fields.
 */
package de.pellatec.truth;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GeoHashDaoImpl implements GeoHashDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<GeoHashData> __insertionAdapterOfGeoHashData;

  public final EntityDeletionOrUpdateAdapter<GeoHashData> __deletionAdapterOfGeoHashData;

  public final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  public final SharedSQLiteStatement __preparedStmtOfClear;

  public GeoHashDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGeoHashData = new EntityInsertionAdapter<GeoHashData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh id; a non-zero id
        // replaces the existing row. For example, id 0 inserts a new row, while id 7 overwrites
        // row 7.
        return "INSERT OR REPLACE INTO `ghd` (`id`,`gh_req`,`gh`,`pc`,`ca`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GeoHashData entity) {
        bindEntity(statement, entity);
      }

      public void bindEntity(SupportSQLiteStatement statement, GeoHashData entity) {
        // Parameter indexes 1 to 5 follow the column list in the insert query.
        statement.bindLong(1, entity.getId());
        // A null string is bound as NULL, which the NOT NULL columns reject, so the insert aborts
        // with a constraint error instead of storing the row.
        if (entity.getGeoHashRequested() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getGeoHashRequested());
        }
        if (entity.getGeoHash() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getGeoHash());
        }
        if (entity.getPostalCode() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPostalCode());
        }
        // createdAt goes into ca, the column that the delete-older-than statement compares.
        statement.bindLong(5, entity.getCreatedAt());
      }
    };
    this.__deletionAdapterOfGeoHashData = new EntityDeletionOrUpdateAdapter<GeoHashData>(__db) {
      @Override
      public String createQuery() {
        // Matching is on the primary key only, so the entity's other fields do not affect which
        // row is deleted.
        return "DELETE FROM `ghd` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GeoHashData entity) {
        bindEntity(statement, entity);
      }

      public void bindEntity(SupportSQLiteStatement statement, GeoHashData entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows whose ca is strictly below the bound are removed: with a bound of 1000, ca 999
        // is deleted and ca 1000 is kept.
        final String _query = "DELETE FROM ghd WHERE ca < ?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties the table without dropping it; the AUTOINCREMENT counter in sqlite_sequence
        // stays, so new ids keep rising.
        final String _query = "DELETE FROM ghd";
        return _query;
      }
    };
  }

  @Override
  public GeoHashData findByRequest(final String geoHash) {
    // LIMIT 1 returns at most one row; if several rows share gh_req, no ORDER BY decides which one
    // comes back.
    final String _sql = "SELECT * FROM ghd WHERE gh_req = ? LIMIT 1";
    // The statement is taken from Room's shared pool with one argument slot and is returned to the
    // pool in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, and gh_req = NULL is never true in SQL, so a null geoHash always
    // yields null.
    if (geoHash == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, geoHash);
    }
    // Fails fast when called inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory, so it stays open on the database until the
    // finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "");
      final int _cursorIndexOfGeoHashRequested = CursorUtil.getColumnIndexOrThrow(_cursor, "gh_req");
      final int _cursorIndexOfGeoHash = CursorUtil.getColumnIndexOrThrow(_cursor, "");
      final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "");
      final GeoHashData _result;
      // An empty result makes moveToFirst false, and the method returns null.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpGeoHashRequested;
        if (_cursor.isNull(_cursorIndexOfGeoHashRequested)) {
          _tmpGeoHashRequested = null;
        } else {
          _tmpGeoHashRequested = _cursor.getString(_cursorIndexOfGeoHashRequested);
        }
        final String _tmpGeoHash;
        if (_cursor.isNull(_cursorIndexOfGeoHash)) {
          _tmpGeoHash = null;
        } else {
          _tmpGeoHash = _cursor.getString(_cursorIndexOfGeoHash);
        }
        final String _tmpPostalCode;
        if (_cursor.isNull(_cursorIndexOfPostalCode)) {
          _tmpPostalCode = null;
        } else {
          _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
        }
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _result = new GeoHashData(_tmpId,_tmpGeoHashRequested,_tmpGeoHash,_tmpPostalCode,_tmpCreatedAt);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor closes before the statement is released, and both happen even when reading a
      // column throws.
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed because every column maps to a long or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
