/*
 * Implements the app's Room database over nine cache tables: eight hold a JSON text payload with
 * an expirationTime, and PodcastEntity holds episode fields directly. createOpenHelper gives Room
 * a delegate that creates, drops and checks the schema and forwards create, open and
 * destructive-migration events to registered callbacks. Each DAO accessor builds its
 * implementation lazily, once, passing this database. The same nine table names recur in
 * createAllTables, dropAllTables, onValidateSchema, clearAllTables and createInvalidationTracker.
 * A table change must therefore be made in every one of them, together with the schema version and
 * identity hash.
 */
package dk.jp.android.features.roomStorage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.cache.dao.ArticleDao;
import app.cache.dao.ArticleDaoImpl;
import app.cache.dao.ArticleInReadingListDao;
import app.cache.dao.ArticleInReadingListDaoImpl;
import app.cache.dao.ArticleTemplateDao;
import app.cache.dao.ArticleTemplateDaoImpl;
import app.cache.dao.FrontpageDao;
import app.cache.dao.FrontpageDaoImpl;
import app.cache.dao.JobAdsDao;
import app.cache.dao.JobAdsDaoImpl;
import app.cache.dao.MenuDao;
import app.cache.dao.MenuDaoImpl;
import app.cache.dao.PodcastDao;
import app.cache.dao.PodcastDaoImpl;
import app.cache.dao.ReadingListDao;
import app.cache.dao.ReadingListDaoImpl;
import app.cache.dao.ServicePageDao;
import app.cache.dao.ServicePageDaoImpl;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class JPRoomDatabase_Impl extends JPRoomDatabase {
  /**
   * Each DAO field stays null until its accessor first runs. volatile lets the accessor's unlocked
   * read see an instance published by another thread.
   */
  public volatile ArticleDao articleDao;

  public volatile ArticleTemplateDao articleTemplateDao;

  public volatile ArticleInReadingListDao articleInReadingListDao;

  public volatile FrontpageDao frontpageDao;

  public volatile JobAdsDao jobAdsDao;

  public volatile MenuDao menuDao;

  public volatile PodcastDao podcastDao;

  public volatile ReadingListDao readingListDao;

  public volatile ServicePageDao servicePageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate is built for schema version 14. The two strings after it are the identity hash,
    // which must equal the value written into room_master_table in createAllTables, and a legacy
    // hash that RoomOpenHelper also accepts when it checks an existing file.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(14) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // IF NOT EXISTS keeps a rerun from failing on tables already present. articleId is the
        // text primary key, and lastModified is the only column here that may hold null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ArticleEntity` (`articleId` TEXT NOT NULL, `articleJson` TEXT NOT NULL, `lastModified` TEXT, `expirationTime` INTEGER NOT NULL, PRIMARY KEY(`articleId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ArticleInReadingListEntity` (`articleId` TEXT NOT NULL, `isInReadingList` INTEGER NOT NULL, `expirationTime` INTEGER NOT NULL, PRIMARY KEY(`articleId`))");
        // Here, and in the other integer-keyed tables, the key column is declared last. Validation
        // below keeps expected columns in a map keyed by name, so that order has no effect on the
        // check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ArticleTemplateEntity` (`articleTemplateJson` TEXT NOT NULL, `expirationTime` INTEGER NOT NULL, `articleTemplateId` INTEGER NOT NULL, PRIMARY KEY(`articleTemplateId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FrontpageEntity` (`frontpageId` TEXT NOT NULL, `frontpageJson` TEXT NOT NULL, `expirationTime` INTEGER NOT NULL, PRIMARY KEY(`frontpageId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `JobAdsEntity` (`jobAdsJson` TEXT NOT NULL, `expirationTime` INTEGER NOT NULL, `jobAdsId` INTEGER NOT NULL, PRIMARY KEY(`jobAdsId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MenuEntity` (`menuJson` TEXT NOT NULL, `expirationTime` INTEGER NOT NULL, `menuId` INTEGER NOT NULL, PRIMARY KEY(`menuId`))");
        // The one table without a JSON payload or expirationTime: each episode is a row keyed by
        // episodeId, and description is its only nullable column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PodcastEntity` (`episodeId` INTEGER NOT NULL, `title` TEXT NOT NULL, `description` TEXT, `showId` INTEGER NOT NULL, `playbackUrl` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `duration` INTEGER NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`episodeId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ReadingListEntity` (`readingListJson` TEXT NOT NULL, `expirationTime` INTEGER NOT NULL, `readingListId` INTEGER NOT NULL, PRIMARY KEY(`readingListId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ServicePageEntity` (`servicePageId` TEXT NOT NULL, `servicePageJson` TEXT NOT NULL, `expirationTime` INTEGER NOT NULL, PRIMARY KEY(`servicePageId`))");
        // Room keeps the schema identity in this table. The row written next lets a later open
        // compare the stored hash with the one given to RoomOpenHelper.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7e07579141fa0915183f4a889652c33e')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        // Drops the nine entity tables but not room_master_table, whose row createAllTables
        // rewrites with INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `ArticleEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `ArticleInReadingListEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `ArticleTemplateEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `FrontpageEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `JobAdsEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `MenuEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `PodcastEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `ReadingListEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `ServicePageEntity`");
        // mCallbacks is null when no callback was registered. Otherwise each callback, in list
        // order, is told of the destructive migration after the tables are gone.
        if (JPRoomDatabase_Impl.this.mCallbacks != null) {
          final int _size = JPRoomDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            JPRoomDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
        // Runs the registered callbacks after createAllTables has built a new database, passing
        // the same handle; with no callbacks it does nothing.
        if (JPRoomDatabase_Impl.this.mCallbacks != null) {
          final int _size = JPRoomDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            JPRoomDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // mDatabase is set, and the invalidation tracker set up on it, before the callbacks run. A
        // callback that queries or observes tables therefore finds both in place.
        JPRoomDatabase_Impl.this.mDatabase = _db;
        JPRoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (JPRoomDatabase_Impl.this.mCallbacks != null) {
          final int _size = JPRoomDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            JPRoomDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
        // Before a migration runs, removes the triggers Room uses to keep full-text tables in
        // sync, so the migration's changes do not fire them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        // Each table is checked the same way: build the expected TableInfo from the entity, read
        // the actual one from the file, and compare them. The map's initial capacity is the column
        // count, four here.
        final HashMap<String, TableInfo.Column> _columnsArticleEntity = new HashMap<String, TableInfo.Column>(4);
        // In TableInfo.Column the third argument is notNull and the fourth the position within the
        // primary key: 1 marks the sole key column and 0 a column outside the key. No default
        // value is expected.
        _columnsArticleEntity.put("articleId", new TableInfo.Column("articleId", "TEXT", true, 1, null, 1));
        _columnsArticleEntity.put("articleJson", new TableInfo.Column("articleJson", "TEXT", true, 0, null, 1));
        // notNull is false to match the nullable lastModified column in the CREATE statement, so a
        // NOT NULL column in the file would fail the check.
        _columnsArticleEntity.put("lastModified", new TableInfo.Column("lastModified", "TEXT", false, 0, null, 1));
        _columnsArticleEntity.put("expirationTime", new TableInfo.Column("expirationTime", "INTEGER", true, 0, null, 1));
        // Empty sets, because the entity declares no foreign keys or indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysArticleEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesArticleEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoArticleEntity = new TableInfo("ArticleEntity", _columnsArticleEntity, _foreignKeysArticleEntity, _indicesArticleEntity);
        // Reads the table as it actually exists in the opened file.
        final TableInfo _existingArticleEntity = TableInfo.read(_db, "ArticleEntity");
        if (!_infoArticleEntity.equals(_existingArticleEntity)) {
          // The first mismatch returns at once, so later tables go unchecked. The message carries
          // both the expected and the found schema, and RoomOpenHelper fails the open with it.
          return new RoomOpenHelper.ValidationResult(false, "ArticleEntity(app.cache.ArticleEntity).\n"
                  + " Expected:\n" + _infoArticleEntity + "\n"
                  + " Found:\n" + _existingArticleEntity);
        }
        // Same check for the reading-list flag table: a text articleId key, isInReadingList stored
        // as INTEGER, and three columns in all.
        final HashMap<String, TableInfo.Column> _columnsArticleInReadingListEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsArticleInReadingListEntity.put("articleId", new TableInfo.Column("articleId", "TEXT", true, 1, null, 1));
        _columnsArticleInReadingListEntity.put("isInReadingList", new TableInfo.Column("isInReadingList", "INTEGER", true, 0, null, 1));
        _columnsArticleInReadingListEntity.put("expirationTime", new TableInfo.Column("expirationTime", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysArticleInReadingListEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesArticleInReadingListEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoArticleInReadingListEntity = new TableInfo("ArticleInReadingListEntity", _columnsArticleInReadingListEntity, _foreignKeysArticleInReadingListEntity, _indicesArticleInReadingListEntity);
        final TableInfo _existingArticleInReadingListEntity = TableInfo.read(_db, "ArticleInReadingListEntity");
        if (!_infoArticleInReadingListEntity.equals(_existingArticleInReadingListEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "ArticleInReadingListEntity(app.cache.ArticleInReadingListEntity).\n"
                  + " Expected:\n" + _infoArticleInReadingListEntity + "\n"
                  + " Found:\n" + _existingArticleInReadingListEntity);
        }
        // ArticleTemplateEntity has an integer key, articleTemplateId, plus JSON text and
        // expirationTime, all NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsArticleTemplateEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsArticleTemplateEntity.put("articleTemplateJson", new TableInfo.Column("articleTemplateJson", "TEXT", true, 0, null, 1));
        _columnsArticleTemplateEntity.put("expirationTime", new TableInfo.Column("expirationTime", "INTEGER", true, 0, null, 1));
        _columnsArticleTemplateEntity.put("articleTemplateId", new TableInfo.Column("articleTemplateId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysArticleTemplateEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesArticleTemplateEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoArticleTemplateEntity = new TableInfo("ArticleTemplateEntity", _columnsArticleTemplateEntity, _foreignKeysArticleTemplateEntity, _indicesArticleTemplateEntity);
        final TableInfo _existingArticleTemplateEntity = TableInfo.read(_db, "ArticleTemplateEntity");
        if (!_infoArticleTemplateEntity.equals(_existingArticleTemplateEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "ArticleTemplateEntity(app.cache.ArticleTemplateEntity).\n"
                  + " Expected:\n" + _infoArticleTemplateEntity + "\n"
                  + " Found:\n" + _existingArticleTemplateEntity);
        }
        // FrontpageEntity is keyed by a text frontpageId, like ArticleEntity and
        // ServicePageEntity, while the other JSON tables use integer keys.
        final HashMap<String, TableInfo.Column> _columnsFrontpageEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsFrontpageEntity.put("frontpageId", new TableInfo.Column("frontpageId", "TEXT", true, 1, null, 1));
        _columnsFrontpageEntity.put("frontpageJson", new TableInfo.Column("frontpageJson", "TEXT", true, 0, null, 1));
        _columnsFrontpageEntity.put("expirationTime", new TableInfo.Column("expirationTime", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFrontpageEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFrontpageEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFrontpageEntity = new TableInfo("FrontpageEntity", _columnsFrontpageEntity, _foreignKeysFrontpageEntity, _indicesFrontpageEntity);
        final TableInfo _existingFrontpageEntity = TableInfo.read(_db, "FrontpageEntity");
        if (!_infoFrontpageEntity.equals(_existingFrontpageEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "FrontpageEntity(app.cache.FrontpageEntity).\n"
                  + " Expected:\n" + _infoFrontpageEntity + "\n"
                  + " Found:\n" + _existingFrontpageEntity);
        }
        // JobAdsEntity follows the integer-keyed pattern: jobAdsId is the key, and jobAdsJson and
        // expirationTime are required.
        final HashMap<String, TableInfo.Column> _columnsJobAdsEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsJobAdsEntity.put("jobAdsJson", new TableInfo.Column("jobAdsJson", "TEXT", true, 0, null, 1));
        _columnsJobAdsEntity.put("expirationTime", new TableInfo.Column("expirationTime", "INTEGER", true, 0, null, 1));
        _columnsJobAdsEntity.put("jobAdsId", new TableInfo.Column("jobAdsId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJobAdsEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJobAdsEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJobAdsEntity = new TableInfo("JobAdsEntity", _columnsJobAdsEntity, _foreignKeysJobAdsEntity, _indicesJobAdsEntity);
        final TableInfo _existingJobAdsEntity = TableInfo.read(_db, "JobAdsEntity");
        if (!_infoJobAdsEntity.equals(_existingJobAdsEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "JobAdsEntity(app.cache.JobAdsEntity).\n"
                  + " Expected:\n" + _infoJobAdsEntity + "\n"
                  + " Found:\n" + _existingJobAdsEntity);
        }
        // MenuEntity has three required columns, with menuId as the integer key.
        final HashMap<String, TableInfo.Column> _columnsMenuEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsMenuEntity.put("menuJson", new TableInfo.Column("menuJson", "TEXT", true, 0, null, 1));
        _columnsMenuEntity.put("expirationTime", new TableInfo.Column("expirationTime", "INTEGER", true, 0, null, 1));
        _columnsMenuEntity.put("menuId", new TableInfo.Column("menuId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenuEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMenuEntity = new TableInfo("MenuEntity", _columnsMenuEntity, _foreignKeysMenuEntity, _indicesMenuEntity);
        final TableInfo _existingMenuEntity = TableInfo.read(_db, "MenuEntity");
        if (!_infoMenuEntity.equals(_existingMenuEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "MenuEntity(app.cache.MenuEntity).\n"
                  + " Expected:\n" + _infoMenuEntity + "\n"
                  + " Found:\n" + _existingMenuEntity);
        }
        // Eight columns, matching the PodcastEntity CREATE statement. description alone has
        // notNull false, and duration and position are plain INTEGER columns outside the key.
        final HashMap<String, TableInfo.Column> _columnsPodcastEntity = new HashMap<String, TableInfo.Column>(8);
        _columnsPodcastEntity.put("episodeId", new TableInfo.Column("episodeId", "INTEGER", true, 1, null, 1));
        _columnsPodcastEntity.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsPodcastEntity.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsPodcastEntity.put("showId", new TableInfo.Column("showId", "INTEGER", true, 0, null, 1));
        _columnsPodcastEntity.put("playbackUrl", new TableInfo.Column("playbackUrl", "TEXT", true, 0, null, 1));
        _columnsPodcastEntity.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", true, 0, null, 1));
        _columnsPodcastEntity.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsPodcastEntity.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPodcastEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPodcastEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPodcastEntity = new TableInfo("PodcastEntity", _columnsPodcastEntity, _foreignKeysPodcastEntity, _indicesPodcastEntity);
        final TableInfo _existingPodcastEntity = TableInfo.read(_db, "PodcastEntity");
        if (!_infoPodcastEntity.equals(_existingPodcastEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "PodcastEntity(app.cache.PodcastEntity).\n"
                  + " Expected:\n" + _infoPodcastEntity + "\n"
                  + " Found:\n" + _existingPodcastEntity);
        }
        // ReadingListEntity has an integer readingListId key with required JSON and
        // expirationTime.
        final HashMap<String, TableInfo.Column> _columnsReadingListEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsReadingListEntity.put("readingListJson", new TableInfo.Column("readingListJson", "TEXT", true, 0, null, 1));
        _columnsReadingListEntity.put("expirationTime", new TableInfo.Column("expirationTime", "INTEGER", true, 0, null, 1));
        _columnsReadingListEntity.put("readingListId", new TableInfo.Column("readingListId", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReadingListEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReadingListEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReadingListEntity = new TableInfo("ReadingListEntity", _columnsReadingListEntity, _foreignKeysReadingListEntity, _indicesReadingListEntity);
        final TableInfo _existingReadingListEntity = TableInfo.read(_db, "ReadingListEntity");
        if (!_infoReadingListEntity.equals(_existingReadingListEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "ReadingListEntity(app.cache.ReadingListEntity).\n"
                  + " Expected:\n" + _infoReadingListEntity + "\n"
                  + " Found:\n" + _existingReadingListEntity);
        }
        // ServicePageEntity is the last table checked; its text servicePageId is the only key
        // column.
        final HashMap<String, TableInfo.Column> _columnsServicePageEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsServicePageEntity.put("servicePageId", new TableInfo.Column("servicePageId", "TEXT", true, 1, null, 1));
        _columnsServicePageEntity.put("servicePageJson", new TableInfo.Column("servicePageJson", "TEXT", true, 0, null, 1));
        _columnsServicePageEntity.put("expirationTime", new TableInfo.Column("expirationTime", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServicePageEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServicePageEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServicePageEntity = new TableInfo("ServicePageEntity", _columnsServicePageEntity, _foreignKeysServicePageEntity, _indicesServicePageEntity);
        final TableInfo _existingServicePageEntity = TableInfo.read(_db, "ServicePageEntity");
        if (!_infoServicePageEntity.equals(_existingServicePageEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "ServicePageEntity(app.cache.ServicePageEntity).\n"
                  + " Expected:\n" + _infoServicePageEntity + "\n"
                  + " Found:\n" + _existingServicePageEntity);
        }
        // Reached only when all nine tables matched. A valid result with no message lets the open
        // proceed.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7e07579141fa0915183f4a889652c33e", "0a9f31c72dafca10c40a1be5a7719aa7");
    // The SQLite configuration takes its context and name from Room's configuration and installs
    // the RoomOpenHelper as its callback, so create, upgrade and open events reach the delegate
    // above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback)
        .build();
    // The helper comes from the factory in Room's configuration, so a different SQLite
    // implementation can be supplied there without changes here.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Unless main-thread queries were allowed when the database was built, a call from the main
    // thread is rejected, since the deletes and VACUUM below can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All nine deletes share one transaction. If any statement throws, setTransactionSuccessful
      // is skipped and endTransaction rolls every table back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ArticleEntity`");
      _db.execSQL("DELETE FROM `ArticleInReadingListEntity`");
      _db.execSQL("DELETE FROM `ArticleTemplateEntity`");
      _db.execSQL("DELETE FROM `FrontpageEntity`");
      _db.execSQL("DELETE FROM `JobAdsEntity`");
      _db.execSQL("DELETE FROM `MenuEntity`");
      _db.execSQL("DELETE FROM `PodcastEntity`");
      _db.execSQL("DELETE FROM `ReadingListEntity`");
      _db.execSQL("DELETE FROM `ServicePageEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even after a failed delete. The full WAL checkpoint writes the log back into the main
      // file, and its cursor is closed at once. VACUUM is skipped while an outer transaction is
      // still open, because SQLite does not allow it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no table has an FTS shadow table, and the schema defines no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers are notified of writes to these nine tables, and each name must match a CREATE
    // statement above exactly.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ArticleEntity", "ArticleInReadingListEntity", "ArticleTemplateEntity", "FrontpageEntity", "JobAdsEntity", "MenuEntity", "PodcastEntity", "ReadingListEntity", "ServicePageEntity");
  }

  @Override
  public List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are declared, so the specs map passed in is not read.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Returns a new, empty set, meaning no AutoMigrationSpec classes have to be supplied.
    final Set<Class<? extends AutoMigrationSpec>> _requiredMigrationSpecs = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _requiredMigrationSpecs;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports it needs. Room
    // checks these against the converters given when the database is built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PodcastDao.class, PodcastDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ArticleDao.class, ArticleDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ArticleInReadingListDao.class, ArticleInReadingListDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ArticleTemplateDao.class, ArticleTemplateDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FrontpageDao.class, FrontpageDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(JobAdsDao.class, JobAdsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MenuDao.class, MenuDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ReadingListDao.class, ReadingListDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ServicePageDao.class, ServicePageDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public ArticleDao articleDao() {
    // Fast path: once set, the volatile field is returned without locking.
    if (articleDao != null) {
      return articleDao;
    } else {
      // The lock is this database object, shared by all nine accessors, so first calls for
      // different DAOs wait on one another. The repeated null check keeps a thread that waited
      // from building a second instance.
      synchronized(this) {
        if(articleDao == null) {
          articleDao = new ArticleDaoImpl(this);
        }
        return articleDao;
      }
    }
  }

  @Override
  public ArticleTemplateDao articleTemplateDao() {
    // Same lazy scheme as articleDao(), with the ArticleTemplateDaoImpl receiving this database.
    if (articleTemplateDao != null) {
      return articleTemplateDao;
    } else {
      synchronized(this) {
        if(articleTemplateDao == null) {
          articleTemplateDao = new ArticleTemplateDaoImpl(this);
        }
        return articleTemplateDao;
      }
    }
  }

  @Override
  public ArticleInReadingListDao articleInReadingListDao() {
    if (articleInReadingListDao != null) {
      return articleInReadingListDao;
    } else {
      synchronized(this) {
        if(articleInReadingListDao == null) {
          articleInReadingListDao = new ArticleInReadingListDaoImpl(this);
        }
        return articleInReadingListDao;
      }
    }
  }

  @Override
  public FrontpageDao frontpageDao() {
    if (frontpageDao != null) {
      return frontpageDao;
    } else {
      synchronized(this) {
        if(frontpageDao == null) {
          frontpageDao = new FrontpageDaoImpl(this);
        }
        return frontpageDao;
      }
    }
  }

  @Override
  public JobAdsDao jobAdsDao() {
    if (jobAdsDao != null) {
      return jobAdsDao;
    } else {
      synchronized(this) {
        if(jobAdsDao == null) {
          jobAdsDao = new JobAdsDaoImpl(this);
        }
        return jobAdsDao;
      }
    }
  }

  @Override
  public MenuDao menuDao() {
    if (menuDao != null) {
      return menuDao;
    } else {
      synchronized(this) {
        if(menuDao == null) {
          menuDao = new MenuDaoImpl(this);
        }
        return menuDao;
      }
    }
  }

  @Override
  public PodcastDao podcastDao() {
    // PodcastDaoImpl is built on the first call, and later calls from any thread get that same
    // instance.
    if (podcastDao != null) {
      return podcastDao;
    } else {
      synchronized(this) {
        if(podcastDao == null) {
          podcastDao = new PodcastDaoImpl(this);
        }
        return podcastDao;
      }
    }
  }

  @Override
  public ReadingListDao readingListDao() {
    if (readingListDao != null) {
      return readingListDao;
    } else {
      synchronized(this) {
        if(readingListDao == null) {
          readingListDao = new ReadingListDaoImpl(this);
        }
        return readingListDao;
      }
    }
  }

  @Override
  public ServicePageDao servicePageDao() {
    // The last accessor likewise returns one shared ServicePageDaoImpl per database instance.
    if (servicePageDao != null) {
      return servicePageDao;
    } else {
      synchronized(this) {
        if(servicePageDao == null) {
          servicePageDao = new ServicePageDaoImpl(this);
        }
        return servicePageDao;
      }
    }
  }
}
