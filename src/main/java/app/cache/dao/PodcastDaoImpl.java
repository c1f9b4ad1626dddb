/*
 * Implements PodcastDao on a RoomDatabase. save writes a whole PodcastEntity with INSERT OR
 * REPLACE, and the two reads run a one-argument query and map the first matching row.
 * setPlaybackPositionMs reuses one shared UPDATE statement. Every write runs in its own
 * transaction, and every read frees its cursor and statement in finally.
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

import app.cache.PodcastEntity;

import java.util.Collections;
import java.util.List;

/**
 * Stored podcast episodes and their playback positions, keyed by episodeId.
 */
public final class PodcastDaoImpl implements PodcastDao {
  /**
   * Every query and transaction here runs on this database.
   */
  public final RoomDatabase database;

  public final EntityInsertionAdapter<PodcastEntity> insertionAdapter;

  /**
   * One compiled UPDATE kept across calls; each use acquires it and must release it.
   */
  public final SharedSQLiteStatement updatePositionStatement;

  public PodcastDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<PodcastEntity>(database) {
      @Override
      public String createQuery() {
        // Bind indexes follow this column list, from 1 for episodeId to 8 for position; reordering
        // either side would store values in the wrong columns.
        return "INSERT OR REPLACE INTO `PodcastEntity` (`episodeId`,`title`,`description`,`showId`,`playbackUrl`,`imageUrl`,`duration`,`position`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final PodcastEntity entity) {
        // Number fields are bound directly, and the four text fields go through null checks
        // because bindString rejects null.
        statement.bindLong(1, entity.getEpisodeId());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDescription());
        }
        statement.bindLong(4, entity.getShowId());
        if (entity.getPlaybackUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getPlaybackUrl());
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getImageUrl());
        }
        // Duration and position are written as given, so when the insert replaces an existing row,
        // any position stored for that episode is overwritten too.
        statement.bindLong(7, entity.getDuration());
        statement.bindLong(8, entity.getPosition());
      }
    };
    this.updatePositionStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE PodcastEntity SET position = ? WHERE episodeId = ?";
        return _query;
      }
    };
  }

  @Override
  public void save(final PodcastEntity podcastEntity) {
    database.assertNotSuspendingTransaction();
    // Commits only after setTransactionSuccessful; a failed insert is rolled back by
    // endTransaction.
    database.beginTransaction();
    try {
      insertionAdapter.insert(podcastEntity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public PodcastEntity getPodcast(final int episodeId) {
    final String _sql = "SELECT * FROM PodcastEntity WHERE episodeId = ?";
    // One argument slot, for the episode id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, episodeId);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Indexes are looked up by name, and a missing column throws.
      final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfShowId = CursorUtil.getColumnIndexOrThrow(_cursor, "showId");
      final int _cursorIndexOfPlaybackUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackUrl");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final PodcastEntity _result;
      // Only the first matching row is read; no match gives null.
      if (_cursor.moveToFirst()) {
        final int _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId);
        final String _tmpTitle = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
        final String _tmpDescription = _cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription);
        final int _tmpShowId = _cursor.getInt(_cursorIndexOfShowId);
        final String _tmpPlaybackUrl = _cursor.isNull(_cursorIndexOfPlaybackUrl) ? null : _cursor.getString(_cursorIndexOfPlaybackUrl);
        final String _tmpImageUrl = _cursor.isNull(_cursorIndexOfImageUrl) ? null : _cursor.getString(_cursorIndexOfImageUrl);
        final long _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final long _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
        // Constructor argument order mirrors the column list used by the insert.
        _result = new PodcastEntity(_tmpEpisodeId,_tmpTitle,_tmpDescription,_tmpShowId,_tmpPlaybackUrl,_tmpImageUrl,_tmpDuration,_tmpPosition);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Long getPlaybackPositionMs(final int episodeId) {
    final String _sql = "SELECT position FROM PodcastEntity WHERE episodeId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, episodeId);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final Long _result;
      // Column 0 is position, the only selected column; no row and a NULL position both give null.
      if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
        _result = _cursor.getLong(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void setPlaybackPositionMs(final int episodeId, final long position) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updatePositionStatement.acquire();
    // Position fills the first placeholder and episodeId the second, matching the SET and WHERE
    // order in the SQL; swapped, the call would change the wrong episode's row.
    _stmt.bindLong(1, position);
    _stmt.bindLong(2, episodeId);
    database.beginTransaction();
    try {
      // The affected row count is ignored: with no stored episode, zero rows change and nothing is
      // reported.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Released in finally, so the shared statement is returned even when the update throws.
      updatePositionStatement.release(_stmt);
    }
  }

  /**
   * The entity needs no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
