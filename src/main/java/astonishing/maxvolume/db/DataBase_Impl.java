/*
 * Room database backed by a single table, vc_table, which the validation message ties to
 * astonishing.maxvolume.model.Volume. createOpenHelper builds a schema version 6 delegate that
 * creates the table, records an identity hash in room_master_table and compares the on-disk table
 * with the expected columns on open. The delegate forwards create, open and destructive-migration
 * events to any registered callbacks. The invalidation tracker watches vc_table, and getVolumeDao
 * lazily builds one shared VolumeDaoImpl. No auto-migrations or specs are declared.
 */
package astonishing.maxvolume.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import astonishing.maxvolume.db.dao.VolumeDao;
import astonishing.maxvolume.db.dao.VolumeDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class DataBase_Impl extends DataBase {
    /**
     * Declared volatile so that a thread taking the unlocked read in getVolumeDao sees a fully
     * constructed DAO.
     */
    private volatile VolumeDao _volumeDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Both maps are empty because there are no FTS shadow tables and no views, so vc_table is
        // the only table whose writes are tracked.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "vc_table");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
        // Version 6 is compared with the stored version, and a difference makes Room apply
        // migrations from the configuration.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                // The database is stored before tracker setup and the callbacks, so both can
                // already use it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                // Only vc_table is dropped, and callbacks are told after the drop. The helper
                // recreates the table through createAllTables afterwards.
                db.execSQL("DROP TABLE IF EXISTS `vc_table`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
                // Library cleanup that has to run before a migration
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Nothing needs to run after a migration here.
            @Override
            public void onPostMigrate(final SupportSQLiteDatabase db) {

            }

            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // Every column is NOT NULL and id is the primary key. This statement must match
                // the columns in onValidateSchema exactly, or every open fails validation.
                db.execSQL("CREATE TABLE IF NOT EXISTS `vc_table` (`id` INTEGER NOT NULL, `currentLevel` INTEGER NOT NULL, `volumeName` TEXT NOT NULL, `minimumLevel` INTEGER NOT NULL, `maximumLevel` INTEGER NOT NULL, `state` TEXT NOT NULL, `rangeMin` INTEGER NOT NULL, `rangeMax` INTEGER NOT NULL, `Priority` INTEGER NOT NULL, `deletedStatus` INTEGER NOT NULL, `profile` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash stored in row 42 is compared on open with the first hash passed to
                // RoomOpenHelper, so the two strings must stay identical.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '944a5124fee67d567c20b6f6411e7843')");
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
                // The fourth argument is the primary-key position: 1 for id and 0 for every other
                // column, which matches the single-column key above.
                final HashMap<String, TableInfo.Column> _columnsVcTable = new HashMap<String, TableInfo.Column>(11);
                _columnsVcTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsVcTable.put("currentLevel", new TableInfo.Column("currentLevel", "INTEGER", true, 0, null, 1));
                _columnsVcTable.put("volumeName", new TableInfo.Column("volumeName", "TEXT", true, 0, null, 1));
                _columnsVcTable.put("minimumLevel", new TableInfo.Column("minimumLevel", "INTEGER", true, 0, null, 1));
                _columnsVcTable.put("maximumLevel", new TableInfo.Column("maximumLevel", "INTEGER", true, 0, null, 1));
                _columnsVcTable.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, 1));
                _columnsVcTable.put("rangeMin", new TableInfo.Column("rangeMin", "INTEGER", true, 0, null, 1));
                _columnsVcTable.put("rangeMax", new TableInfo.Column("rangeMax", "INTEGER", true, 0, null, 1));
                _columnsVcTable.put("Priority", new TableInfo.Column("Priority", "INTEGER", true, 0, null, 1));
                _columnsVcTable.put("deletedStatus", new TableInfo.Column("deletedStatus", "INTEGER", true, 0, null, 1));
                _columnsVcTable.put("profile", new TableInfo.Column("profile", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVcTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVcTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVcTable = new TableInfo("vc_table", _columnsVcTable, _foreignKeysVcTable, _indicesVcTable);
                final TableInfo _existingVcTable = TableInfo.read(db, "vc_table");
                // A table read from disk that differs from the expected one is reported with both
                // descriptions, which makes opening fail. For example, an older file lacking the
                // profile column would fail this check.
                if (!_infoVcTable.equals(_existingVcTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "vc_table(astonishing.maxvolume.model.Volume).\n"
                            + " Expected:\n" + _infoVcTable + "\n"
                            + " Found:\n" + _existingVcTable);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "944a5124fee67d567c20b6f6411e7843", "59f15cef85611654d8da75fa52aba3cf");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        // The factory from the configuration builds the real helper. The database file is opened
        // only on first access.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public List<Migration> getAutoMigrations(
            final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> specs) {
        // An empty list means any version change relies entirely on the configuration's manual
        // migrations or destructive fallback.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Lists the converters VolumeDaoImpl reports it needs, so Room can check that they were
        // supplied when the database was built.
        _typeConvertersMap.put(VolumeDao.class, VolumeDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public void clearAllTables() {
        // Empties the only table; Room's own table keeps the schema hash.
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `vc_table`");
    }

    @Override
    public VolumeDao getVolumeDao() {
        // This is the fast path with no lock. The check inside the synchronized block stops two
        // racing threads from each creating a DAO.
        if (_volumeDao != null) {
            return _volumeDao;
        } else {
            synchronized(this) {
                if(_volumeDao == null) {
                    _volumeDao = new VolumeDaoImpl(this);
                }
                return _volumeDao;
            }
        }
    }
}
