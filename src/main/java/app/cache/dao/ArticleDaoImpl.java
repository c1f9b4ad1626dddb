/*
 * Persists cached articles in a Room-managed SQLite table and reads them back in bulk. Writes go
 * through a prepared INSERT OR REPLACE adapter. Reads build an IN (...) query sized to the
 * requested id set and return maps keyed by article id, in the order rows come off the cursor.
 * Expired rows are removed by a reusable DELETE statement compared against a caller-supplied
 * cutoff. Each write runs inside its own transaction and each statement or cursor is released in a
 * finally block, so the database field is the only state shared across calls.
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

import app.cache.ArticleEntity;
import app.cache.ArticleLastModifiedEntity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ArticleDaoImpl implements ArticleDao {
  public final RoomDatabase database;

  /**
   * Compiled once per DAO; its insert call binds and executes the INSERT below for each entity
   * passed.
   */
  public final EntityInsertionAdapter<ArticleEntity> insertionAdapter;

  /**
   * Shared DELETE statement that is acquired, bound and released around each deleteExpired call,
   * so the compiled SQL is reused.
   */
  public final SharedSQLiteStatement deleteStatement;

  public ArticleDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ArticleEntity>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE means an entity whose row conflicts on a unique or primary key overwrites the
        // stored row instead of failing the insert.
        return "INSERT OR REPLACE INTO `ArticleEntity` (`articleId`,`articleJson`,`lastModified`,`expirationTime`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ArticleEntity entity) {
        // Parameter indexes 1 to 4 must follow the column order in the INSERT text; null strings
        // are bound as SQL NULL through bindNull.
        if (entity.getArticleId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getArticleId());
        }
        if (entity.getArticleJson() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getArticleJson());
        }
        if (entity.getLastModified() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLastModified());
        }
        // Bound without a null check, since the value is read back into a primitive long.
        statement.bindLong(4, entity.getExpirationTime());
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM articleEntity WHERE expirationTime < ?";
        return _query;
      }
    };
  }

  @Override
  public void insertArticles(final ArticleEntity... articleEntities) {
    // Room's guard against running this blocking call inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // All entities are written in one transaction: if any insert throws,
      // setTransactionSuccessful is skipped and endTransaction rolls every row back.
      insertionAdapter.insert(articleEntities);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteExpired(final long expirationTime) {
    database.assertNotSuspendingTransaction();
    // The bind happens after acquire and before the transaction opens; the release in the finally
    // block hands the statement back even if the delete throws.
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    int _argIndex = 1;
    // The comparison is strict, so with a cutoff of 1000 a row expiring at 999 is deleted and one
    // expiring at 1000 is kept.
    _stmt.bindLong(_argIndex, expirationTime);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public Map<String, ArticleEntity> findByIds(final Set<String> articleIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // articleId is selected twice, once under the alias articleIdKey, so the map key is read from
    // its own column, apart from the entity columns.
    _stringBuilder.append("SELECT articleId as articleIdKey, * FROM articleEntity WHERE articleId IN (");
    final int _inputSize = articleIds.size();
    // One placeholder per set element: three ids give "IN (?,?,?)" and three arguments; an empty
    // set gives no placeholders.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Arguments are bound from index 1 in the set's iteration order; a null id is bound as NULL,
    // which never equals an articleId under IN and so matches no row.
    for (String _item : articleIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    database.assertNotSuspendingTransaction();
    // The cursor is closed and the pooled query released in the finally block, including when a
    // column lookup throws.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfArticleIdKey = CursorUtil.getColumnIndexOrThrow(_cursor, "articleIdKey");
      final int _cursorIndexOfArticleId = CursorUtil.getColumnIndexOrThrow(_cursor, "articleId");
      final int _cursorIndexOfArticleJson = CursorUtil.getColumnIndexOrThrow(_cursor, "articleJson");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      // LinkedHashMap keeps the cursor's row order; ids with no stored row are simply absent from
      // the map.
      final Map<String, ArticleEntity> _result = new LinkedHashMap<String, ArticleEntity>();
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfArticleIdKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfArticleIdKey);
        }
        // When every entity column is NULL, the key is mapped to null instead of to an entity.
        if (_cursor.isNull(_cursorIndexOfArticleId) && _cursor.isNull(_cursorIndexOfArticleJson) && _cursor.isNull(_cursorIndexOfLastModified) && _cursor.isNull(_cursorIndexOfExpirationTime)) {
          _result.put(_tmpKey, null);
        } else {
          final ArticleEntity _value;
          final String _tmpArticleId;
          if (_cursor.isNull(_cursorIndexOfArticleId)) {
            _tmpArticleId = null;
          } else {
            _tmpArticleId = _cursor.getString(_cursorIndexOfArticleId);
          }
          final String _tmpArticleJson;
          if (_cursor.isNull(_cursorIndexOfArticleJson)) {
            _tmpArticleJson = null;
          } else {
            _tmpArticleJson = _cursor.getString(_cursorIndexOfArticleJson);
          }
          final String _tmpLastModified;
          if (_cursor.isNull(_cursorIndexOfLastModified)) {
            _tmpLastModified = null;
          } else {
            _tmpLastModified = _cursor.getString(_cursorIndexOfLastModified);
          }
          final long _tmpExpirationTime;
          _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
          _value = new ArticleEntity(_tmpArticleId,_tmpArticleJson,_tmpLastModified,_tmpExpirationTime);
          // Only the first row seen for a key is kept, so a later row with the same articleIdKey
          // does not overwrite it.
          if (!_result.containsKey(_tmpKey)) {
            _result.put(_tmpKey, _value);
          }
        }
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Map<String, ArticleLastModifiedEntity> findLastModifiedByIds(Set<String> articleIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT articleId as articleIdKey, articleId, lastModified FROM articleEntity WHERE articleId IN (");
    final int _inputSize = articleIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    {
      int _argIndex = 1;
      for (String _item : articleIds) {
        if (_item == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindString(_argIndex, _item);
        }
        _argIndex++;
      }
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfArticleIdKey = CursorUtil.getColumnIndexOrThrow(_cursor, "articleIdKey");
      // Only the key column is located by name; the value columns rely on the fixed projection
      // order.
      final Map<String, ArticleLastModifiedEntity> _result = new LinkedHashMap<String, ArticleLastModifiedEntity>();
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfArticleIdKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfArticleIdKey);
        }
        // Columns 1 and 2 are articleId and lastModified from the projection above.
        if (_cursor.isNull(1) && _cursor.isNull(2)) {
          // An entry maps to null when both id and lastModified are NULL; otherwise the first row
          // per key is kept, as in findByIds.
          _result.put(_tmpKey, null);
        } else {
          final ArticleLastModifiedEntity _value;
          final String _tmpArticleId;
          if (_cursor.isNull(1)) {
            _tmpArticleId = null;
          } else {
            _tmpArticleId = _cursor.getString(1);
          }
          final String _tmpLastModified;
          if (_cursor.isNull(2)) {
            _tmpLastModified = null;
          } else {
            _tmpLastModified = _cursor.getString(2);
          }
          _value = new ArticleLastModifiedEntity(_tmpArticleId,_tmpLastModified);
          if (!_result.containsKey(_tmpKey)) {
            _result.put(_tmpKey, _value);
          }
        }
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Empty because every column here is bound and read as a plain string or long, which needs no
    // type converter.
    return Collections.emptyList();
  }
}
