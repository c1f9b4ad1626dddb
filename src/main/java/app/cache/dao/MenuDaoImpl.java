/*
 * Implements MenuDao on a RoomDatabase. insert binds a MenuEntity into an INSERT OR REPLACE inside
 * a transaction, and get maps the one matching row back into a MenuEntity by column name.
 */
package app.cache.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.cache.MenuEntity;

import java.util.Collections;
import java.util.List;

/**
 * Cache access for the menu. get() reads only the row with menuId 0.
 */
public final class MenuDaoImpl implements MenuDao {
  public final RoomDatabase database;

  /**
   * Built once in the constructor and reused by every insert call.
   */
  public final EntityInsertionAdapter<MenuEntity> insertionAdapter;

  public MenuDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<MenuEntity>(database) {
      @Override
      public String createQuery() {
        // Placeholder order must match the indexes used in bind: 1 is menuJson, 2 is
        // expirationTime and 3 is menuId.
        return "INSERT OR REPLACE INTO `MenuEntity` (`menuJson`,`expirationTime`,`menuId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final MenuEntity entity) {
        // bindString does not accept null, so a missing menuJson is bound as NULL.
        if (entity.getMenuJson() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getMenuJson());
        }
        statement.bindLong(2, entity.getExpirationTime());
        statement.bindLong(3, entity.getMenuId());
      }
    };
  }

  @Override
  public void insert(final MenuEntity menuEntity) {
    database.assertNotSuspendingTransaction();
    // Commits only if setTransactionSuccessful is reached; if the insert throws, endTransaction
    // rolls it back.
    database.beginTransaction();
    try {
      insertionAdapter.insert(menuEntity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public MenuEntity get() {
    final String _sql = "SELECT * FROM MenuEntity WHERE menuId IS (0)";
    // No arguments to bind, since the menu id is fixed in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Columns are found by name and a missing one throws, so the order of the SELECT * columns
      // does not matter.
      final int _cursorIndexOfMenuJson = CursorUtil.getColumnIndexOrThrow(_cursor, "menuJson");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfMenuId = CursorUtil.getColumnIndexOrThrow(_cursor, "menuId");
      final MenuEntity _result;
      // Only the first row is read; with no stored menu the result is null.
      if (_cursor.moveToFirst()) {
        final String _tmpMenuJson;
        if (_cursor.isNull(_cursorIndexOfMenuJson)) {
          _tmpMenuJson = null;
        } else {
          _tmpMenuJson = _cursor.getString(_cursorIndexOfMenuJson);
        }
        final long _tmpExpirationTime;
        _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        final int _tmpMenuId;
        _tmpMenuId = _cursor.getInt(_cursorIndexOfMenuId);
        _result = new MenuEntity(_tmpMenuJson,_tmpExpirationTime,_tmpMenuId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and query are freed even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The entity needs no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
