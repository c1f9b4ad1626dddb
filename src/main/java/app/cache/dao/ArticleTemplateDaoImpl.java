/*
 * Stores and loads a single cached article template in a Room table. insertTemplates writes any
 * number of entities inside one transaction through an INSERT OR REPLACE adapter. get reads back
 * only the row whose articleTemplateId is 0 and returns null when there is none.
 */
package app.cache.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.cache.ArticleTemplateEntity;

import java.util.Collections;
import java.util.List;

public final class ArticleTemplateDaoImpl implements ArticleTemplateDao {

  public final RoomDatabase database;

  /**
   * Reused for every insert; binds the JSON, expiration time and id in the column order of its
   * INSERT text.
   */
  public final EntityInsertionAdapter<ArticleTemplateEntity> insertionAdapter;

  public ArticleTemplateDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ArticleTemplateEntity>(database) {
      @Override
      public String createQuery() {
        // A row that conflicts on a unique or primary key replaces the stored one instead of
        // raising an error.
        return "INSERT OR REPLACE INTO `ArticleTemplateEntity` (`articleTemplateJson`,`expirationTime`,`articleTemplateId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ArticleTemplateEntity entity) {
        if (entity.getArticleTemplateJson() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getArticleTemplateJson());
        }
        statement.bindLong(2, entity.getExpirationTime());
        // The int id widens to the long that bindLong expects; it is bound last because
        // articleTemplateId is the last listed column.
        statement.bindLong(3, entity.getArticleTemplateId());
      }
    };
  }

  @Override
  public void insertTemplates(final ArticleTemplateEntity... items) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Either every item is stored or, if one insert throws, endTransaction rolls back the whole
      // batch.
      insertionAdapter.insert(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public ArticleTemplateEntity get() {
    // IS (0) behaves as = 0 here, since the right side is never NULL; the query has no bound
    // arguments, hence the 0 passed to acquire.
    final String _sql = "SELECT * FROM ArticleTemplateEntity WHERE articleTemplateId IS (0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfArticleTemplateJson = CursorUtil.getColumnIndexOrThrow(_cursor, "articleTemplateJson");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfArticleTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "articleTemplateId");
      final ArticleTemplateEntity _result;
      // Only the first row is read; an empty result yields null, which callers must handle.
      if (_cursor.moveToFirst()) {
        final String _tmpArticleTemplateJson;
        if (_cursor.isNull(_cursorIndexOfArticleTemplateJson)) {
          _tmpArticleTemplateJson = null;
        } else {
          _tmpArticleTemplateJson = _cursor.getString(_cursorIndexOfArticleTemplateJson);
        }
        final long _tmpExpirationTime;
        _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        final int _tmpArticleTemplateId;
        _tmpArticleTemplateId = _cursor.getInt(_cursorIndexOfArticleTemplateId);
        _result = new ArticleTemplateEntity(_tmpArticleTemplateJson,_tmpExpirationTime,_tmpArticleTemplateId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query run even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Empty list, because the fields are bound as strings and longs only.
    return Collections.emptyList();
  }
}
