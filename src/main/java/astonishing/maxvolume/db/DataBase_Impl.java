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

import t0.g_2;
import t0.h_2;

/**
 * Room database with the single table vc_table, holding one lazily created VolumeDao.
 */
public final class DataBase_Impl extends DataBase {
    private volatile VolumeDao _volumeDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only vc_table is observed for invalidation; there are no shadow tables or views.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "vc_table");
    }

    @Override
    protected h_2 createOpenHelper(final DatabaseConfiguration configuration) {
        // 6 is the schema version. Raising it needs a migration, or a destructive fallback that
        // runs dropAllTables.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
            @Override
            protected void onCreate(final g_2 db) {
                // mCallbacks stays null when no callbacks were registered, so each loop is
                // guarded.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(final g_2 db) {
                // The database is stored and initialized before user callbacks run, so they see it
                // already open.
                mDatabase = db;
                internalInitialize(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void dropAllTables(final g_2 db) {
                db.q("DROP TABLE IF EXISTS `vc_table`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(final g_2 db) {
                // Library cleanup that has to run before a migration
                s0.c_2.b(db);
            }

            @Override
            public void onPostMigrate(final g_2 db) {

            }

            @Override
            public void createAllTables(final g_2 db) {
                // This column list must match onValidateSchema exactly, or every open fails
                // validation.
                db.q("CREATE TABLE IF NOT EXISTS `vc_table` (`id` INTEGER NOT NULL, `currentLevel` INTEGER NOT NULL, `volumeName` TEXT NOT NULL, `minimumLevel` INTEGER NOT NULL, `maximumLevel` INTEGER NOT NULL, `state` TEXT NOT NULL, `rangeMin` INTEGER NOT NULL, `rangeMax` INTEGER NOT NULL, `Priority` INTEGER NOT NULL, `deletedStatus` INTEGER NOT NULL, `profile` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.q("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The stored hash must equal the first hash passed below. Room compares them on
                // open to catch a schema change made without a version bump.
                db.q("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '944a5124fee67d567c20b6f6411e7843')");
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(final g_2 db) {
                // These expectations mirror the CREATE statement above; any difference in name,
                // type or nullability makes validation fail.
                final HashMap<String, s0.g_2.a_2> _columnsVcTable = new HashMap<String, s0.g_2.a_2>(11);
                _columnsVcTable.put("id", new s0.g_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsVcTable.put("currentLevel", new s0.g_2.a_2("currentLevel", "INTEGER", true, 0, null, 1));
                _columnsVcTable.put("volumeName", new s0.g_2.a_2("volumeName", "TEXT", true, 0, null, 1));
                _columnsVcTable.put("minimumLevel", new s0.g_2.a_2("minimumLevel", "INTEGER", true, 0, null, 1));
                _columnsVcTable.put("maximumLevel", new s0.g_2.a_2("maximumLevel", "INTEGER", true, 0, null, 1));
                _columnsVcTable.put("state", new s0.g_2.a_2("state", "TEXT", true, 0, null, 1));
                _columnsVcTable.put("rangeMin", new s0.g_2.a_2("rangeMin", "INTEGER", true, 0, null, 1));
                _columnsVcTable.put("rangeMax", new s0.g_2.a_2("rangeMax", "INTEGER", true, 0, null, 1));
                _columnsVcTable.put("Priority", new s0.g_2.a_2("Priority", "INTEGER", true, 0, null, 1));
                _columnsVcTable.put("deletedStatus", new s0.g_2.a_2("deletedStatus", "INTEGER", true, 0, null, 1));
                _columnsVcTable.put("profile", new s0.g_2.a_2("profile", "INTEGER", true, 0, null, 1));
                final HashSet<s0.g_2.b_2> _foreignKeysVcTable = new HashSet<s0.g_2.b_2>(0);
                final HashSet<s0.g_2.d_2> _indicesVcTable = new HashSet<s0.g_2.d_2>(0);
                final s0.g_2 _infoVcTable = new s0.g_2("vc_table", _columnsVcTable, _foreignKeysVcTable, _indicesVcTable);
                final s0.g_2 _existingVcTable = s0.g_2.a(db, "vc_table");
                // On a mismatch Room refuses to open the database and reports both schemas in the
                // message.
                if (!_infoVcTable.equals(_existingVcTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "vc_table(astonishing.maxvolume.model.Volume).\n"
                            + " Expected:\n" + _infoVcTable + "\n"
                            + " Found:\n" + _existingVcTable);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "944a5124fee67d567c20b6f6411e7843", "59f15cef85611654d8da75fa52aba3cf");
        final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.context).c(configuration.name).b(_openCallback).a();
        final h_2 _helper = configuration.sqliteOpenHelperFactory.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public List<r0.b_2> getAutoMigrations(
            final Map<Class<? extends r0.a_2>, r0.a_2> specs) {
        // No auto-migrations, which matches the empty spec set below.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends r0.a_2>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends r0.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends r0.a_2>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(VolumeDao.class, VolumeDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public VolumeDao getVolumeDao() {
        // Double-checked locking: the volatile field makes the fast path safe, and the lock
        // ensures only one DAO is ever built.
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
