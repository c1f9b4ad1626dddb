/*
 * Implements ServicePageDao on a Room database with hand-written SQL. The constructor builds a
 * reusable insertion adapter and a shared delete statement, both tied to the same database. insert
 * and deleteExpired each run inside their own transaction. getByIds builds its IN list on each
 * call from the number of ids. deleteExpired and getByIds release their statement or cursor in
 * finally blocks, so a failed query still hands them back.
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

import app.cache.ServicePageEntity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cache access for ServicePageEntity rows keyed by servicePageId.
 */
public final class ServicePageDaoImpl implements ServicePageDao {
  public final RoomDatabase database;

  public final EntityInsertionAdapter<ServicePageEntity> insertionAdapter;

  public final SharedSQLiteStatement deleteStatement;

  public ServicePageDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ServicePageEntity>(database) {
      @Override
      public String createQuery() {
        // Values are bound by position in this column order, so bind below must use indexes 1 to 3
        // to match; OR REPLACE lets a conflicting row overwrite the stored one.
        return "INSERT OR REPLACE INTO `ServicePageEntity` (`servicePageId`,`servicePageJson`,`expirationTime`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final ServicePageEntity entity) {
        // A null field is bound as SQL NULL, since a null cannot be bound as a string.
        if (entity.getServicePageId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getServicePageId());
        }
        if (entity.getServicePageJson() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getServicePageJson());
        }
        statement.bindLong(3, entity.getExpirationTime());
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ServicePageEntity WHERE expirationTime < ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ServicePageEntity... servicePageEntities) {
    // Room rejects this blocking call when it is made inside a suspending transaction on the same
    // thread, before any work is done.
    database.assertNotSuspendingTransaction();
    // One transaction covers the whole vararg batch: if any row fails, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row.
    database.beginTransaction();
    try {
      insertionAdapter.insert(servicePageEntities);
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
    // The comparison is strict less-than: with a cutoff of 1000, a row expiring at 999 is deleted
    // and one expiring at 1000 is kept.
    _stmt.bindLong(_argIndex, expirationTime);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // The shared statement goes back for reuse only after the transaction has ended, even when
      // the delete throws.
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public Map<String, ServicePageEntity> getByIds(final Set<String> servicePageIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The alias repeats servicePageId under a second name, so the map key is read from its own
    // column while the entity's fields come from the star.
    _stringBuilder.append("SELECT servicePageId as servicePageIdKey, * FROM ServicePageEntity WHERE servicePageId IN (");
    final int _inputSize = servicePageIds.size();
    // There is one placeholder per id, so three ids give IN (?,?,?); the SQL text therefore
    // depends on the set size and is built on every call.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in the set's iteration order, starting at index 1 to match the placeholders.
    for (String _item : servicePageIds) {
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
      final int _cursorIndexOfServicePageIdKey = CursorUtil.getColumnIndexOrThrow(_cursor, "servicePageIdKey");
      final int _cursorIndexOfServicePageId = CursorUtil.getColumnIndexOrThrow(_cursor, "servicePageId");
      final int _cursorIndexOfServicePageJson = CursorUtil.getColumnIndexOrThrow(_cursor, "servicePageJson");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      // LinkedHashMap keeps rows in cursor order; an id with no matching row is simply absent from
      // the map.
      final Map<String, ServicePageEntity> _result = new LinkedHashMap<String, ServicePageEntity>();
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfServicePageIdKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfServicePageIdKey);
        }
        // A row whose three entity columns are all NULL maps its key to null instead of to an
        // entity.
        if (_cursor.isNull(_cursorIndexOfServicePageId) && _cursor.isNull(_cursorIndexOfServicePageJson) && _cursor.isNull(_cursorIndexOfExpirationTime)) {
          _result.put(_tmpKey, null);
        } else {
          final String _tmpServicePageId;
          if (_cursor.isNull(_cursorIndexOfServicePageId)) {
            _tmpServicePageId = null;
          } else {
            _tmpServicePageId = _cursor.getString(_cursorIndexOfServicePageId);
          }
          final String _tmpServicePageJson;
          if (_cursor.isNull(_cursorIndexOfServicePageJson)) {
            _tmpServicePageJson = null;
          } else {
            _tmpServicePageJson = _cursor.getString(_cursorIndexOfServicePageJson);
          }
          final long _tmpExpirationTime;
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
          final ServicePageEntity _value = new ServicePageEntity(_tmpServicePageId,_tmpServicePageJson,_tmpExpirationTime);
          // When two rows share a key, the first row read is kept and later ones are ignored.
          if (!_result.containsKey(_tmpKey)) {
            _result.put(_tmpKey, _value);
          }
        }
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, because every column maps directly to a String or a long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
