/*
 * Holds one cached reading-list JSON record in a Room table. save writes it inside a transaction
 * through an INSERT OR REPLACE adapter. deleteExpired drops rows whose expiration time is before a
 * caller-supplied cutoff, using a reusable statement. get reads a single row back into an entity.
 * Each method acquires and releases its own statement or cursor.
 */
package app.cache.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.cache.ReadingListEntity;

import java.util.Collections;
import java.util.List;

/**
 * Cache access for the reading list. get() reads only the row with readingListId 0.
 */
public final class ReadingListDaoImpl implements ReadingListDao {
  public final RoomDatabase database;

  /**
   * Binds readingListJson, expirationTime and readingListId at indexes 1 to 3, matching its column
   * list.
   */
  public final EntityInsertionAdapter<ReadingListEntity> insertionAdapter;

  public final SharedSQLiteStatement deleteStatement;

  public ReadingListDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ReadingListEntity>(database) {
      @Override
      public String createQuery() {
        // A row that conflicts on a unique or primary key replaces the stored one instead of
        // raising an error.
        return "INSERT OR REPLACE INTO `ReadingListEntity` (`readingListJson`,`expirationTime`,`readingListId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final ReadingListEntity entity) {
        // A null JSON string is bound as SQL NULL.
        if (entity.getReadingListJson() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getReadingListJson());
        }
        statement.bindLong(2, entity.getExpirationTime());
        statement.bindLong(3, entity.getReadingListId());
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ReadingListEntity WHERE expirationTime < ?";
        return _query;
      }
    };
  }

  @Override
  public void deleteExpired(final long expirationTime) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    int _argIndex = 1;
    // Strict less-than: with a cutoff of 10, a row expiring at 9 is deleted and one expiring at 10
    // survives.
    _stmt.bindLong(_argIndex, expirationTime);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Hands the statement back for reuse whether or not the delete succeeded.
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public void save(final ReadingListEntity readingListEntity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The transaction makes the write all-or-nothing; without setTransactionSuccessful,
      // endTransaction rolls it back.
      insertionAdapter.insert(readingListEntity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public ReadingListEntity get() {
    final String _sql = "SELECT * FROM ReadingListEntity WHERE readingListId IS (0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfReadingListJson = CursorUtil.getColumnIndexOrThrow(_cursor, "readingListJson");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfReadingListId = CursorUtil.getColumnIndexOrThrow(_cursor, "readingListId");
      final ReadingListEntity _result;
      // Only the first row is mapped; an empty cursor gives null.
      if (_cursor.moveToFirst()) {
        final String _tmpReadingListJson;
        if (_cursor.isNull(_cursorIndexOfReadingListJson)) {
          _tmpReadingListJson = null;
        } else {
          _tmpReadingListJson = _cursor.getString(_cursorIndexOfReadingListJson);
        }
        final long _tmpExpirationTime;
        _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        final int _tmpReadingListId;
        // The id is read as an int, although it was bound through bindLong.
        _tmpReadingListId = _cursor.getInt(_cursorIndexOfReadingListId);
        _result = new ReadingListEntity(_tmpReadingListJson,_tmpExpirationTime,_tmpReadingListId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen on every exit path.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
