/*
 * Reads and writes the table that records, per article id, whether the article is in the reading
 * list and when that entry expires. insertItems writes a whole batch in one transaction, and a row
 * that conflicts on a key is replaced. isInReadingList returns null when there is no row or the
 * value is NULL, so callers can tell "unknown" apart from false. deleteExpired removes the rows
 * whose expiration time lies before a given time. Each call blocks the calling thread;
 * InsertIsArticleInReadingListCoroutine, for example, runs insertItems on Dispatchers.IO.
 */
package app.cache.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.cache.ArticleInReadingListEntity;

import java.util.Collections;
import java.util.List;

public final class ArticleInReadingListDaoImpl implements ArticleInReadingListDao {

  public final RoomDatabase database;

  /**
   * A single prepared insert, reused for each entity that insertItems passes in.
   */
  public final EntityInsertionAdapter<ArticleInReadingListEntity> insertionAdapter;

  /**
   * One delete statement shared across calls; each deleteExpired call acquires it, binds the time
   * and releases it.
   */
  public final SharedSQLiteStatement deleteStatement;

  public ArticleInReadingListDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ArticleInReadingListEntity>(database) {
      @Override
      public String createQuery() {
        // The columns are listed in the same order as the bind indexes 1 to 3 below.
        return "INSERT OR REPLACE INTO `ArticleInReadingListEntity` (`articleId`,`isInReadingList`,`expirationTime`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ArticleInReadingListEntity entity) {
        if (entity.getArticleId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getArticleId());
        }
        final int _tmp;
        // The boolean is stored as the integer 1 or 0.
        _tmp = entity.isInReadingList() ? 1 : 0;
        statement.bindLong(2, _tmp);
        statement.bindLong(3, entity.getExpirationTime());
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The comparison is strict: deleteExpired(1000) removes a row with 999 but keeps a row
        // with 1000.
        final String _query = "DELETE FROM articleInReadingListEntity WHERE expirationTime < ?";
        return _query;
      }
    };
  }

  @Override
  public Boolean isInReadingList(String id) {
    // IS is used rather than =, so a null id matches a row whose articleId is NULL; in SQL, NULL =
    // NULL is not true.
    final String _sql = "SELECT isInReadingList FROM articleInReadingListEntity WHERE articleId IS (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final Boolean _result;
      // Only the first row is read. No row or a NULL value gives null, 0 gives false, and any
      // other integer, such as 2, gives true.
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        if (_tmp == null) {
          _result = null;
        } else {
          _result = _tmp != 0;
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertItems(final ArticleInReadingListEntity... items) {
    database.assertNotSuspendingTransaction();
    // If any item fails, setTransactionSuccessful is skipped and endTransaction rolls back the
    // whole batch. An empty array commits nothing.
    database.beginTransaction();
    try {
      insertionAdapter.insert(items);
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
    _stmt.bindLong(_argIndex, expirationTime);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // The statement is released only after the transaction has ended, so the next call can
      // acquire it again.
      deleteStatement.release(_stmt);
    }
  }

  /**
   * No type converters are needed, because each column is a string, an integer or a boolean.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
