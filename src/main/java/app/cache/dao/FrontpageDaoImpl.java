/*
 * Caches frontpage JSON in a Room table keyed by frontpage id. Inserts go through an INSERT OR
 * REPLACE adapter inside one transaction, and expired rows are removed by a shared DELETE
 * statement against a caller-given cutoff. findByIds builds an IN (...) query with one placeholder
 * per requested id and returns a map from id to entity in cursor order. Each method opens and
 * releases its own statements, which leaves the database field as the only shared state.
 */
package app.cache.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.cache.FrontpageEntity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FrontpageDaoImpl implements FrontpageDao {

  public final RoomDatabase database;

  /**
   * Compiled once; binds frontpageId, frontpageJson and expirationTime at indexes 1 to 3, matching
   * the INSERT column list.
   */
  public final EntityInsertionAdapter<FrontpageEntity> insertionAdapter;

  /**
   * Reused across deleteExpired calls through acquire and release rather than recompiled each
   * time.
   */
  public final SharedSQLiteStatement deleteStatement;

  public FrontpageDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<FrontpageEntity>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `FrontpageEntity` (`frontpageId`,`frontpageJson`,`expirationTime`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final FrontpageEntity entity) {
        // Null strings are bound as SQL NULL through bindNull; the index must match the position
        // of the column in the INSERT text.
        if (entity.getFrontpageId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getFrontpageId());
        }
        if (entity.getFrontpageJson() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFrontpageJson());
        }
        statement.bindLong(3, entity.getExpirationTime());
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM frontpageEntity WHERE expirationTime < ?";
        return _query;
      }
    };
  }

  @Override
  public void insertFrontpages(final FrontpageEntity... frontpageEntities) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // One transaction covers the whole batch, so a failure on any entity rolls back all of them.
      insertionAdapter.insert(frontpageEntities);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteExpired(final long expirationTime) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    int _argIndex = 1;
    // Strict less-than: with a cutoff of 5000, rows expiring at 4999 go and rows expiring at 5000
    // stay.
    _stmt.bindLong(_argIndex, expirationTime);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Released after endTransaction, so the shared statement returns for reuse even if the
      // delete throws.
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public Map<String, FrontpageEntity> findByIds(final Set<String> frontpageIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // frontpageId is selected a second time as frontpageIdKey, so the map key has its own column.
    _stringBuilder.append("SELECT frontpageId as frontpageIdKey, * FROM frontpageEntity WHERE frontpageId IN (");
    final int _inputSize = frontpageIds.size();
    // The placeholder count tracks the set size: two ids give "IN (?,?)" and two bound arguments.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Bind indexes start at 1 and follow the set's iteration order; a null id binds NULL and
    // matches nothing under IN.
    for (String _item : frontpageIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfFrontpageIdKey = CursorUtil.getColumnIndexOrThrow(_cursor, "frontpageIdKey");
      final int _cursorIndexOfFrontpageId = CursorUtil.getColumnIndexOrThrow(_cursor, "frontpageId");
      final int _cursorIndexOfFrontpageJson = CursorUtil.getColumnIndexOrThrow(_cursor, "frontpageJson");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      // Insertion-ordered map; requested ids without a stored row do not appear in it.
      final Map<String, FrontpageEntity> _result = new LinkedHashMap<String, FrontpageEntity>();
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfFrontpageIdKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfFrontpageIdKey);
        }
        // A row whose three entity columns are all NULL yields a null value for its key.
        if (_cursor.isNull(_cursorIndexOfFrontpageId) && _cursor.isNull(_cursorIndexOfFrontpageJson) && _cursor.isNull(_cursorIndexOfExpirationTime)) {
          _result.put(_tmpKey, null);
        } else {
          final FrontpageEntity _value;
          final String _tmpFrontpageId;
          if (_cursor.isNull(_cursorIndexOfFrontpageId)) {
            _tmpFrontpageId = null;
          } else {
            _tmpFrontpageId = _cursor.getString(_cursorIndexOfFrontpageId);
          }
          final String _tmpFrontpageJson;
          if (_cursor.isNull(_cursorIndexOfFrontpageJson)) {
            _tmpFrontpageJson = null;
          } else {
            _tmpFrontpageJson = _cursor.getString(_cursorIndexOfFrontpageJson);
          }
          final long _tmpExpirationTime;
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
          _value = new FrontpageEntity(_tmpFrontpageId,_tmpFrontpageJson,_tmpExpirationTime);
          // The first row per key wins, and later duplicates are skipped.
          if (!_result.containsKey(_tmpKey)) {
            _result.put(_tmpKey, _value);
          }
        }
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query returned even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Empty, because only strings and longs are bound and read.
    return Collections.emptyList();
  }
}
