/*
 * Keeps one cached job-ads JSON record in a Room table. insertJobAds writes a single entity
 * through an INSERT OR REPLACE adapter inside a transaction. deleteExpired uses a shared statement
 * to remove rows whose expiration time is before a cutoff. get reads back the row with jobAdsId 0,
 * or null if that row is absent.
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

import app.cache.JobAdsEntity;

import java.util.Collections;
import java.util.List;

public final class JobAdsDaoImpl implements JobAdsDao {
  public final RoomDatabase database;

  /**
   * Binds jobAdsJson, expirationTime and jobAdsId at indexes 1 to 3, the order of its INSERT
   * column list.
   */
  public final EntityInsertionAdapter<JobAdsEntity> insertionAdapter;

  public final SharedSQLiteStatement deleteStatement;

  public JobAdsDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<JobAdsEntity>(database) {
      @Override
      public String createQuery() {
        // On a conflict with an existing unique or primary key, the stored row is replaced.
        return "INSERT OR REPLACE INTO `JobAdsEntity` (`jobAdsJson`,`expirationTime`,`jobAdsId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final JobAdsEntity entity) {
        if (entity.getJobAdsJson() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getJobAdsJson());
        }
        statement.bindLong(2, entity.getExpirationTime());
        // The id goes through bindLong, so the int id read back in get is widened to long here.
        statement.bindLong(3, entity.getJobAdsId());
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM JobAdsEntity WHERE expirationTime < ?";
        return _query;
      }
    };
  }

  @Override
  public void insertJobAds(final JobAdsEntity jobAdsEntity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Even a single entity is wrapped in a transaction, so a failed insert is rolled back by
      // endTransaction.
      insertionAdapter.insert(jobAdsEntity);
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
    // The cutoff is a strict less-than: a cutoff of 200 removes a row at 199 but keeps one at 200.
    _stmt.bindLong(_argIndex, expirationTime);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // The statement is returned for reuse after the transaction ends, on success or failure.
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public JobAdsEntity get() {
    // Fixed lookup of id 0 with no arguments, which matches the argument count of 0 passed to
    // acquire.
    final String _sql = "SELECT * FROM JobAdsEntity WHERE jobAdsId IS (0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfJobAdsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "jobAdsJson");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfJobAdsId = CursorUtil.getColumnIndexOrThrow(_cursor, "jobAdsId");
      final JobAdsEntity _result;
      // Reads just the first row; no match returns null.
      if (_cursor.moveToFirst()) {
        final String _tmpJobAdsJson;
        if (_cursor.isNull(_cursorIndexOfJobAdsJson)) {
          _tmpJobAdsJson = null;
        } else {
          _tmpJobAdsJson = _cursor.getString(_cursorIndexOfJobAdsJson);
        }
        final long _tmpExpirationTime;
        _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        final int _tmpJobAdsId;
        _tmpJobAdsId = _cursor.getInt(_cursorIndexOfJobAdsId);
        _result = new JobAdsEntity(_tmpJobAdsJson,_tmpExpirationTime,_tmpJobAdsId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
