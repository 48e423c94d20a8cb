/*
 * Stores and reads Volume records in the SQLite table vc_table through Room, mapping each Volume
 * field to one column in a fixed order. The constructor builds reusable statement adapters once:
 * ignore-on-conflict and replace-on-conflict inserts, a delete by id, abort and replace updates,
 * and two whole-table statements. Blocking methods run these adapters in a transaction on the
 * calling thread, while suspending ones hand a Callable to CoroutinesRoom.execute or hand the base
 * VolumeDao logic to withTransaction. Reads map cursor columns back into new Volume objects, with
 * the shared VolumeStateConverter turning the state text back into a VolumeState. A deletedStatus
 * value of 0 marks live rows: getAll, getAllAsync and the count filter on it, getVolume filters on
 * the value passed in, and the IncludeDeleted reads return every row.
 */
package astonishing.maxvolume.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.SparseIntArray;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;

import astonishing.maxvolume.model.Volume;
import astonishing.maxvolume.model.VolumeState;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import converters.VolumeStateConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlin.jvm.functions.Function1;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room implementation of VolumeDao. Every insert and update statement lists its columns in the
 * same order (id through profile), so parameter n always binds the same Volume getter, and the id
 * column always receives getStreamType().
 */
@SuppressWarnings("unchecked")
public final class VolumeDaoImpl extends VolumeDao {
  /**
   * Database that owns every adapter and shared statement below; all transactions in this class
   * are begun and ended on it.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR IGNORE adapter used by add and both insert overloads. When a row with the same id
   * already exists, the existing row is left untouched and Room reports -1 instead of a row id.
   */
  private final EntityInsertionAdapter<Volume> __insertionAdapterOfVolume;

  /**
   * Shared by every bind method and every read path to convert between VolumeState and the text in
   * the state column. getLockedAndRangedCount compares that text with the literal 'NONE', so the
   * count depends on the string form this converter writes.
   */
  private final VolumeStateConverter __volumeStateConverter = new VolumeStateConverter();

  /**
   * INSERT OR REPLACE adapter, used only by the two insertReplace overloads. On an id conflict,
   * SQLite deletes the old row and inserts the new one, so every column is overwritten.
   */
  private final EntityInsertionAdapter<Volume> __replaceAdapterOfVolume;

  /**
   * Deletes by id alone, so any Volume with a matching stream type removes the row, whatever its
   * other fields hold.
   */
  private final EntityDeletionOrUpdateAdapter<Volume> __deletionAdapterOfVolume;

  /**
   * UPDATE OR ABORT adapter, used only by the two blocking update overloads. A constraint conflict
   * makes the statement throw, and the surrounding transaction then rolls back.
   */
  private final EntityDeletionOrUpdateAdapter<Volume> __updateAdapterOfVolume;

  /**
   * UPDATE OR REPLACE adapter, used only by the two suspending updateVolume overloads. On a
   * constraint conflict, the conflicting row is removed instead of the update failing.
   */
  private final EntityDeletionOrUpdateAdapter<Volume> __updateAdapterOfVolume_1;

  /**
   * Acquired and released around each restoreDeletedVolumes call, so one compiled statement can be
   * reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfRestoreDeletedVolumes;

  /**
   * Acquired and released around each nukeTable call, so one compiled statement can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  /**
   * Only builds the adapters and statements. Their SQL is not compiled until the first time each
   * one is used.
   */
  public VolumeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVolume = new EntityInsertionAdapter<Volume>(__db) {
      @Override
      public String createQuery() {
        // Eleven placeholders in column order. The Volume stream type is written into the id
        // column.
        return "INSERT OR IGNORE INTO `vc_table` (`id`,`currentLevel`,`volumeName`,`minimumLevel`,`maximumLevel`,`state`,`rangeMin`,`rangeMax`,`Priority`,`deletedStatus`,`profile`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Volume value) {
        // The stream type doubles as the row key. The update adapters bind it again in their WHERE
        // clause, and the delete adapter binds only this value.
        stmt.bindLong(1, value.getStreamType());
        stmt.bindLong(2, value.getCurrentLevel());
        // The name is nullable, so a null becomes SQL NULL rather than a bound string. getAll and
        // the other readers map NULL back to null.
        if (value.getVolumeName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVolumeName());
        }
        stmt.bindLong(4, value.getMinimumLevel());
        stmt.bindLong(5, value.getMaximumLevel());
        // The converter may return null, and a null result is stored as SQL NULL. Such a row has a
        // NULL state and is therefore never counted by getLockedAndRangedCount.
        final String _tmp = __volumeStateConverter.fromVolumeState(value.getState());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        stmt.bindLong(7, value.getRangeMin());
        stmt.bindLong(8, value.getRangeMax());
        stmt.bindLong(9, value.getPriority());
        stmt.bindLong(10, value.getDeletedStatus());
        stmt.bindLong(11, value.getProfileId());
      }
    };
    this.__replaceAdapterOfVolume = new EntityInsertionAdapter<Volume>(__db) {
      @Override
      public String createQuery() {
        // Same column list and bindings as the ignore adapter. Only the conflict clause differs,
        // so the two bind methods must be kept in step.
        return "INSERT OR REPLACE INTO `vc_table` (`id`,`currentLevel`,`volumeName`,`minimumLevel`,`maximumLevel`,`state`,`rangeMin`,`rangeMax`,`Priority`,`deletedStatus`,`profile`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Volume value) {
        stmt.bindLong(1, value.getStreamType());
        stmt.bindLong(2, value.getCurrentLevel());
        if (value.getVolumeName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVolumeName());
        }
        stmt.bindLong(4, value.getMinimumLevel());
        stmt.bindLong(5, value.getMaximumLevel());
        final String _tmp = __volumeStateConverter.fromVolumeState(value.getState());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        stmt.bindLong(7, value.getRangeMin());
        stmt.bindLong(8, value.getRangeMax());
        stmt.bindLong(9, value.getPriority());
        stmt.bindLong(10, value.getDeletedStatus());
        stmt.bindLong(11, value.getProfileId());
      }
    };
    this.__deletionAdapterOfVolume = new EntityDeletionOrUpdateAdapter<Volume>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `vc_table` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Volume value) {
        // Only parameter 1 exists, filled from the stream type. A Volume whose id matches no row
        // changes nothing and raises no error.
        stmt.bindLong(1, value.getStreamType());
      }
    };
    this.__updateAdapterOfVolume = new EntityDeletionOrUpdateAdapter<Volume>(__db) {
      @Override
      public String createQuery() {
        // Twelve parameters: the eleven SET values followed by the WHERE id.
        return "UPDATE OR ABORT `vc_table` SET `id` = ?,`currentLevel` = ?,`volumeName` = ?,`minimumLevel` = ?,`maximumLevel` = ?,`state` = ?,`rangeMin` = ?,`rangeMax` = ?,`Priority` = ?,`deletedStatus` = ?,`profile` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Volume value) {
        stmt.bindLong(1, value.getStreamType());
        stmt.bindLong(2, value.getCurrentLevel());
        if (value.getVolumeName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVolumeName());
        }
        stmt.bindLong(4, value.getMinimumLevel());
        stmt.bindLong(5, value.getMaximumLevel());
        final String _tmp = __volumeStateConverter.fromVolumeState(value.getState());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        stmt.bindLong(7, value.getRangeMin());
        stmt.bindLong(8, value.getRangeMax());
        stmt.bindLong(9, value.getPriority());
        stmt.bindLong(10, value.getDeletedStatus());
        stmt.bindLong(11, value.getProfileId());
        // The WHERE value is the same stream type that is written into id, so an update never
        // moves a row to a new key. A Volume with no matching row changes zero rows and inserts
        // nothing.
        stmt.bindLong(12, value.getStreamType());
      }
    };
    this.__updateAdapterOfVolume_1 = new EntityDeletionOrUpdateAdapter<Volume>(__db) {
      @Override
      public String createQuery() {
        // Same twelve parameters as the abort adapter, with REPLACE as the conflict resolution.
        return "UPDATE OR REPLACE `vc_table` SET `id` = ?,`currentLevel` = ?,`volumeName` = ?,`minimumLevel` = ?,`maximumLevel` = ?,`state` = ?,`rangeMin` = ?,`rangeMax` = ?,`Priority` = ?,`deletedStatus` = ?,`profile` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Volume value) {
        stmt.bindLong(1, value.getStreamType());
        stmt.bindLong(2, value.getCurrentLevel());
        if (value.getVolumeName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVolumeName());
        }
        stmt.bindLong(4, value.getMinimumLevel());
        stmt.bindLong(5, value.getMaximumLevel());
        final String _tmp = __volumeStateConverter.fromVolumeState(value.getState());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        stmt.bindLong(7, value.getRangeMin());
        stmt.bindLong(8, value.getRangeMax());
        stmt.bindLong(9, value.getPriority());
        stmt.bindLong(10, value.getDeletedStatus());
        stmt.bindLong(11, value.getProfileId());
        // As in the abort adapter, the key is both the new id and the WHERE id, so the row keeps
        // its key.
        stmt.bindLong(12, value.getStreamType());
      }
    };
    this.__preparedStmtOfRestoreDeletedVolumes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row gets deletedStatus 0, including rows that already
        // had it.
        final String _query = "UPDATE vc_table SET deletedStatus = 0";
        return _query;
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row, live and soft-deleted alike, unlike the deletedStatus filter used by
        // the reads.
        final String _query = "DELETE FROM vc_table";
        return _query;
      }
    };
  }

  /**
   * withTransaction suspends until it can open a transaction, then runs the base upsert logic
   * inside it. If the base method throws, every write it made is rolled back together.
   */
  @Override
  public Object upsert(final Volume volume, Continuation<? super Unit> $completion) {
    // Runs the base implementation inside a database transaction.
    return RoomDatabaseKt.withTransaction(__db, (continuation) -> VolumeDaoImpl.super.upsert(volume, continuation), $completion);
  }

  /**
   * Blocking batch update using UPDATE OR ABORT. assertNotSuspendingTransaction is Room's guard
   * against making this blocking call from inside a suspending transaction.
   */
  @Override
  public void update(final List<? extends Volume> volumes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the statement once per volume. Because all of them share one
      // transaction, a failure on the third item also undoes the first two.
      __updateAdapterOfVolume.handleMultiple(volumes);
      // Without this mark, endTransaction in the finally block rolls back instead of committing.
      // Any exception thrown before this point therefore leaves the table unchanged.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Suspending single insert that uses INSERT OR IGNORE. Passing true to CoroutinesRoom.execute
   * runs the Callable on Room's transaction executor, and the caller resumes with the new row id,
   * or -1 if the id already existed.
   */
  @Override
  public Object add(final Volume volume, Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final long _result = __insertionAdapterOfVolume.insertAndReturnId(volume);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Whatever checks and writes the base addIfNotDeleted makes are committed or rolled back as one
   * unit.
   */
  @Override
  public Object addIfNotDeleted(final Volume volume, Continuation<? super Long> $completion) {
    // Runs the base implementation inside a database transaction.
    return RoomDatabaseKt.withTransaction(__db, (continuation) -> VolumeDaoImpl.super.addIfNotDeleted(volume, continuation), $completion);
  }

  /**
   * The base method's writes run in a single transaction, so a failure part way through rolls all
   * of them back.
   */
  @Override
  public Object deleteAllAndInsertAll(final List<Volume> volumes,
      Continuation<? super Unit> $completion) {
    // Runs the base implementation inside a database transaction.
    return RoomDatabaseKt.withTransaction(__db, (continuation) -> VolumeDaoImpl.super.deleteAllAndInsertAll(volumes, continuation), $completion);
  }

  /**
   * Returns a LiveData that runs the query when observed and runs it again each time Room's
   * invalidation tracker reports a change to vc_table. The false argument means each run is not
   * wrapped in a transaction.
   */
  @Override
  public LiveData<List<Volume>> getAll() {
    // Returns only live rows, highest priority first; for example, priorities 1, 3 and 2 come back
    // as 3, 2, 1. SQLite matches identifiers without regard to case, so the lowercase priority
    // here refers to the Priority column.
    final String _sql = "SELECT * FROM vc_table WHERE deletedStatus == 0 ORDER BY priority DESC";
    // Takes a pooled query object with zero arguments. It is reused on every LiveData refresh and
    // released only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"vc_table"}, false, new Callable<List<Volume>>() {
      @Override
      public List<Volume> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once per run, and a missing column throws instead of
          // reading the wrong data.
          final int _cursorIndexOfStreamType = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCurrentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLevel");
          final int _cursorIndexOfVolumeName = CursorUtil.getColumnIndexOrThrow(_cursor, "volumeName");
          final int _cursorIndexOfMinimumLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "minimumLevel");
          final int _cursorIndexOfMaximumLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "maximumLevel");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfRangeMin = CursorUtil.getColumnIndexOrThrow(_cursor, "rangeMin");
          final int _cursorIndexOfRangeMax = CursorUtil.getColumnIndexOrThrow(_cursor, "rangeMax");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "Priority");
          final int _cursorIndexOfDeletedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedStatus");
          final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profile");
          // The cursor's row count is used only as the list's initial capacity. An empty table
          // yields an empty list, not null.
          final List<Volume> _result = new ArrayList<Volume>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Volume _item;
            final int _tmpStreamType;
            _tmpStreamType = _cursor.getInt(_cursorIndexOfStreamType);
            final int _tmpCurrentLevel;
            _tmpCurrentLevel = _cursor.getInt(_cursorIndexOfCurrentLevel);
            final String _tmpVolumeName;
            // Only volumeName and state are checked for NULL. The integer columns are read
            // directly with getInt.
            if (_cursor.isNull(_cursorIndexOfVolumeName)) {
              _tmpVolumeName = null;
            } else {
              _tmpVolumeName = _cursor.getString(_cursorIndexOfVolumeName);
            }
            final int _tmpMinimumLevel;
            _tmpMinimumLevel = _cursor.getInt(_cursorIndexOfMinimumLevel);
            final int _tmpMaximumLevel;
            _tmpMaximumLevel = _cursor.getInt(_cursorIndexOfMaximumLevel);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfState);
            }
            final VolumeState _tmpState;
            // The converter receives the raw text, or null when the column is NULL, and decides
            // the resulting VolumeState.
            _tmpState = __volumeStateConverter.toVolumeState(_tmp);
            final int _tmpRangeMin;
            _tmpRangeMin = _cursor.getInt(_cursorIndexOfRangeMin);
            final int _tmpRangeMax;
            _tmpRangeMax = _cursor.getInt(_cursorIndexOfRangeMax);
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpDeletedStatus;
            _tmpDeletedStatus = _cursor.getInt(_cursorIndexOfDeletedStatus);
            final int _tmpProfileId;
            _tmpProfileId = _cursor.getInt(_cursorIndexOfProfileId);
            // Constructor arguments follow the column order, with the id value passed as the
            // stream type.
            _item = new Volume(_tmpStreamType,_tmpCurrentLevel,_tmpVolumeName,_tmpMinimumLevel,_tmpMaximumLevel,_tmpState,_tmpRangeMin,_tmpRangeMax,_tmpPriority,_tmpDeletedStatus,_tmpProfileId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The statement must survive, because the
          // LiveData may run the query again after later table changes.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is returned only when this Callable is garbage-collected, since the
        // LiveData may need it until then.
        _statement.release();
      }
    });
  }

  @Override
  public Object getAllAsync(Continuation<? super List<Volume>> $completion) {
    // One-shot suspending form of getAll, with the same filter and ordering. The trailing space
    // does not change the query.
    final String _sql = "SELECT * FROM vc_table WHERE deletedStatus == 0 ORDER BY priority DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false argument runs this read on Room's query executor without a transaction. Other
    // writers may therefore commit between separate calls.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Volume>>() {
      @Override
      public List<Volume> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStreamType = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCurrentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLevel");
          final int _cursorIndexOfVolumeName = CursorUtil.getColumnIndexOrThrow(_cursor, "volumeName");
          final int _cursorIndexOfMinimumLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "minimumLevel");
          final int _cursorIndexOfMaximumLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "maximumLevel");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfRangeMin = CursorUtil.getColumnIndexOrThrow(_cursor, "rangeMin");
          final int _cursorIndexOfRangeMax = CursorUtil.getColumnIndexOrThrow(_cursor, "rangeMax");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "Priority");
          final int _cursorIndexOfDeletedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedStatus");
          final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profile");
          final List<Volume> _result = new ArrayList<Volume>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Volume _item;
            final int _tmpStreamType;
            _tmpStreamType = _cursor.getInt(_cursorIndexOfStreamType);
            final int _tmpCurrentLevel;
            _tmpCurrentLevel = _cursor.getInt(_cursorIndexOfCurrentLevel);
            final String _tmpVolumeName;
            if (_cursor.isNull(_cursorIndexOfVolumeName)) {
              _tmpVolumeName = null;
            } else {
              _tmpVolumeName = _cursor.getString(_cursorIndexOfVolumeName);
            }
            final int _tmpMinimumLevel;
            _tmpMinimumLevel = _cursor.getInt(_cursorIndexOfMinimumLevel);
            final int _tmpMaximumLevel;
            _tmpMaximumLevel = _cursor.getInt(_cursorIndexOfMaximumLevel);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfState);
            }
            final VolumeState _tmpState;
            _tmpState = __volumeStateConverter.toVolumeState(_tmp);
            final int _tmpRangeMin;
            _tmpRangeMin = _cursor.getInt(_cursorIndexOfRangeMin);
            final int _tmpRangeMax;
            _tmpRangeMax = _cursor.getInt(_cursorIndexOfRangeMax);
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpDeletedStatus;
            _tmpDeletedStatus = _cursor.getInt(_cursorIndexOfDeletedStatus);
            final int _tmpProfileId;
            _tmpProfileId = _cursor.getInt(_cursorIndexOfProfileId);
            _item = new Volume(_tmpStreamType,_tmpCurrentLevel,_tmpVolumeName,_tmpMinimumLevel,_tmpMaximumLevel,_tmpState,_tmpRangeMin,_tmpRangeMax,_tmpPriority,_tmpDeletedStatus,_tmpProfileId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike getAll, this statement is released right after the single read. It returns to
          // Room's pool and must not be touched again.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllAsyncIncludeDeleted(Continuation<? super List<Volume>> $completion) {
    // No deletedStatus filter, so soft-deleted rows are included. Results are ordered by id
    // descending rather than by priority.
    final String _sql = "SELECT * FROM vc_table ORDER BY id DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Volume>>() {
      @Override
      public List<Volume> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStreamType = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCurrentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLevel");
          final int _cursorIndexOfVolumeName = CursorUtil.getColumnIndexOrThrow(_cursor, "volumeName");
          final int _cursorIndexOfMinimumLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "minimumLevel");
          final int _cursorIndexOfMaximumLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "maximumLevel");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfRangeMin = CursorUtil.getColumnIndexOrThrow(_cursor, "rangeMin");
          final int _cursorIndexOfRangeMax = CursorUtil.getColumnIndexOrThrow(_cursor, "rangeMax");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "Priority");
          final int _cursorIndexOfDeletedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedStatus");
          final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profile");
          final List<Volume> _result = new ArrayList<Volume>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Volume _item;
            final int _tmpStreamType;
            _tmpStreamType = _cursor.getInt(_cursorIndexOfStreamType);
            final int _tmpCurrentLevel;
            _tmpCurrentLevel = _cursor.getInt(_cursorIndexOfCurrentLevel);
            final String _tmpVolumeName;
            if (_cursor.isNull(_cursorIndexOfVolumeName)) {
              _tmpVolumeName = null;
            } else {
              _tmpVolumeName = _cursor.getString(_cursorIndexOfVolumeName);
            }
            final int _tmpMinimumLevel;
            _tmpMinimumLevel = _cursor.getInt(_cursorIndexOfMinimumLevel);
            final int _tmpMaximumLevel;
            _tmpMaximumLevel = _cursor.getInt(_cursorIndexOfMaximumLevel);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfState);
            }
            final VolumeState _tmpState;
            _tmpState = __volumeStateConverter.toVolumeState(_tmp);
            final int _tmpRangeMin;
            _tmpRangeMin = _cursor.getInt(_cursorIndexOfRangeMin);
            final int _tmpRangeMax;
            _tmpRangeMax = _cursor.getInt(_cursorIndexOfRangeMax);
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpDeletedStatus;
            _tmpDeletedStatus = _cursor.getInt(_cursorIndexOfDeletedStatus);
            final int _tmpProfileId;
            _tmpProfileId = _cursor.getInt(_cursorIndexOfProfileId);
            _item = new Volume(_tmpStreamType,_tmpCurrentLevel,_tmpVolumeName,_tmpMinimumLevel,_tmpMaximumLevel,_tmpState,_tmpRangeMin,_tmpRangeMax,_tmpPriority,_tmpDeletedStatus,_tmpProfileId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after the one read, the same as in getAllAsync.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getLockedAndRangedCount(Continuation<? super Integer> $completion) {
    // Counts live rows whose state text is not 'NONE'. A NULL state makes the comparison NULL, so
    // that row is not counted: for live rows with states 'NONE', NULL and one other value, the
    // result is 1.
    final String _sql = "SELECT COUNT(*) FROM vc_table WHERE state != 'NONE' AND deletedStatus == 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always produces exactly one non-NULL row, so in practice this returns the
          // count, which is 0 for an empty table. The null branches cover only a missing row or a
          // NULL value.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getVolume(final int id, final int deletedStatus,
      Continuation<? super Volume> $completion) {
    // Both the id and the deletedStatus must match. Passing 0 returns only a live row, and passing
    // another value finds a row with that flag.
    final String _sql = "SELECT * FROM vc_table WHERE ? == id AND deletedStatus == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // SQLite parameters are numbered from 1. Index 1 is the id and index 2 is the deletedStatus,
    // following the order of the placeholders.
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, deletedStatus);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Volume>() {
      @Override
      public Volume call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStreamType = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCurrentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLevel");
          final int _cursorIndexOfVolumeName = CursorUtil.getColumnIndexOrThrow(_cursor, "volumeName");
          final int _cursorIndexOfMinimumLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "minimumLevel");
          final int _cursorIndexOfMaximumLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "maximumLevel");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfRangeMin = CursorUtil.getColumnIndexOrThrow(_cursor, "rangeMin");
          final int _cursorIndexOfRangeMax = CursorUtil.getColumnIndexOrThrow(_cursor, "rangeMax");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "Priority");
          final int _cursorIndexOfDeletedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedStatus");
          final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profile");
          final Volume _result;
          // Only the first matching row is mapped. The result is null when no row has that id and
          // flag.
          if (_cursor.moveToFirst()) {
            final int _tmpStreamType;
            _tmpStreamType = _cursor.getInt(_cursorIndexOfStreamType);
            final int _tmpCurrentLevel;
            _tmpCurrentLevel = _cursor.getInt(_cursorIndexOfCurrentLevel);
            final String _tmpVolumeName;
            if (_cursor.isNull(_cursorIndexOfVolumeName)) {
              _tmpVolumeName = null;
            } else {
              _tmpVolumeName = _cursor.getString(_cursorIndexOfVolumeName);
            }
            final int _tmpMinimumLevel;
            _tmpMinimumLevel = _cursor.getInt(_cursorIndexOfMinimumLevel);
            final int _tmpMaximumLevel;
            _tmpMaximumLevel = _cursor.getInt(_cursorIndexOfMaximumLevel);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfState);
            }
            final VolumeState _tmpState;
            _tmpState = __volumeStateConverter.toVolumeState(_tmp);
            final int _tmpRangeMin;
            _tmpRangeMin = _cursor.getInt(_cursorIndexOfRangeMin);
            final int _tmpRangeMax;
            _tmpRangeMax = _cursor.getInt(_cursorIndexOfRangeMax);
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpDeletedStatus;
            _tmpDeletedStatus = _cursor.getInt(_cursorIndexOfDeletedStatus);
            final int _tmpProfileId;
            _tmpProfileId = _cursor.getInt(_cursorIndexOfProfileId);
            _result = new Volume(_tmpStreamType,_tmpCurrentLevel,_tmpVolumeName,_tmpMinimumLevel,_tmpMaximumLevel,_tmpState,_tmpRangeMin,_tmpRangeMax,_tmpPriority,_tmpDeletedStatus,_tmpProfileId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getVolumeIncludeDeleted(final int id, Continuation<? super Volume> $completion) {
    // Looks up by id alone, so a soft-deleted row is returned as well. The result is null only
    // when no row has that id.
    final String _sql = "SELECT * FROM vc_table WHERE ? == id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Volume>() {
      @Override
      public Volume call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfStreamType = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCurrentLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLevel");
          final int _cursorIndexOfVolumeName = CursorUtil.getColumnIndexOrThrow(_cursor, "volumeName");
          final int _cursorIndexOfMinimumLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "minimumLevel");
          final int _cursorIndexOfMaximumLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "maximumLevel");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfRangeMin = CursorUtil.getColumnIndexOrThrow(_cursor, "rangeMin");
          final int _cursorIndexOfRangeMax = CursorUtil.getColumnIndexOrThrow(_cursor, "rangeMax");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "Priority");
          final int _cursorIndexOfDeletedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedStatus");
          final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profile");
          final Volume _result;
          if (_cursor.moveToFirst()) {
            final int _tmpStreamType;
            _tmpStreamType = _cursor.getInt(_cursorIndexOfStreamType);
            final int _tmpCurrentLevel;
            _tmpCurrentLevel = _cursor.getInt(_cursorIndexOfCurrentLevel);
            final String _tmpVolumeName;
            if (_cursor.isNull(_cursorIndexOfVolumeName)) {
              _tmpVolumeName = null;
            } else {
              _tmpVolumeName = _cursor.getString(_cursorIndexOfVolumeName);
            }
            final int _tmpMinimumLevel;
            _tmpMinimumLevel = _cursor.getInt(_cursorIndexOfMinimumLevel);
            final int _tmpMaximumLevel;
            _tmpMaximumLevel = _cursor.getInt(_cursorIndexOfMaximumLevel);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfState);
            }
            final VolumeState _tmpState;
            _tmpState = __volumeStateConverter.toVolumeState(_tmp);
            final int _tmpRangeMin;
            _tmpRangeMin = _cursor.getInt(_cursorIndexOfRangeMin);
            final int _tmpRangeMax;
            _tmpRangeMax = _cursor.getInt(_cursorIndexOfRangeMax);
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpDeletedStatus;
            _tmpDeletedStatus = _cursor.getInt(_cursorIndexOfDeletedStatus);
            final int _tmpProfileId;
            _tmpProfileId = _cursor.getInt(_cursorIndexOfProfileId);
            // The row is mapped the same way as in the other reads; the deletedStatus read from
            // the row is kept, so callers can tell a deleted row apart.
            _result = new Volume(_tmpStreamType,_tmpCurrentLevel,_tmpVolumeName,_tmpMinimumLevel,_tmpMaximumLevel,_tmpState,_tmpRangeMin,_tmpRangeMax,_tmpPriority,_tmpDeletedStatus,_tmpProfileId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Hard delete: each volume's stream type removes the matching row, in one transaction. Ids that
   * match no row are skipped silently, and a failure rolls back the whole batch.
   */
  @Override
  public Object delete(final Volume[] volumes, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfVolume.handleMultiple(volumes);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Clears the soft-delete flag on every row. The result is the number of rows the UPDATE touched,
   * which SQLite counts even when a value is unchanged: with 5 rows of which 2 were deleted, it
   * returns 5.
   */
  @Override
  public Object restoreDeletedVolumes(Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The shared statement is acquired before the transaction begins and released after it
        // ends. Releasing it in finally makes it reusable even when the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRestoreDeletedVolumes.acquire();
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfRestoreDeletedVolumes.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Same behaviour as add: INSERT OR IGNORE in a transaction, returning the row id or -1.
   */
  @Override
  public Object insert(final Volume volume, Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final long _result = __insertionAdapterOfVolume.insertAndReturnId(volume);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Suspending batch update using UPDATE OR REPLACE, applied to every item in one transaction.
   */
  @Override
  public Object updateVolume(final List<Volume> volume, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfVolume_1.handleMultiple(volume);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * The base method applies the stream-to-priority mappings from the SparseIntArray. Running it
   * inside withTransaction commits all the priority changes together or none of them.
   */
  @Override
  public Object updateVolumePriorities(SparseIntArray streamPrio,
      Continuation<? super Unit> $completion) {
    // Runs the base implementation inside a database transaction.
    return RoomDatabaseKt.withTransaction(__db, (continuation) -> VolumeDaoImpl.super.updateVolumePriorities(streamPrio, continuation), $completion);
  }

  /**
   * Returns one id per input, in input order. Volumes ignored because of an existing id get -1 in
   * their slot, and an empty input list yields an empty result.
   */
  @Override
  public Object insert(final List<? extends Volume> volumes,
      Continuation<? super List<Long>> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          final List<Long> _result = __insertionAdapterOfVolume.insertAndReturnIdsList(volumes);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Blocking single-row form of the batch update above, with the same ABORT behaviour and the same
   * guard against suspending transactions.
   */
  @Override
  public void update(final Volume volume) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfVolume.handle(volume);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties vc_table inside a transaction. The count of deleted rows is discarded, and the caller
   * just resumes with Unit.
   */
  @Override
  public Object nukeTable(Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of removed rows, but nothing here uses it.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfNukeTable.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Blocking insert that overwrites any existing row with the same id. It returns the new row id,
   * and unlike add it never returns -1 for a conflicting id.
   */
  @Override
  public long insertReplace(final Volume volume) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __replaceAdapterOfVolume.insertAndReturnId(volume);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Batch form of insertReplace, with all rows written in one transaction and ids returned in
   * input order.
   */
  @Override
  public List<Long> insertReplace(final List<? extends Volume> volumes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __replaceAdapterOfVolume.insertAndReturnIdsList(volumes);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Suspending single-row update using UPDATE OR REPLACE. A Volume whose id matches no row changes
   * nothing.
   */
  @Override
  public Object updateVolume(final Volume volume, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfVolume_1.handle(volume);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * The base method receives the onNotUpdated callback unchanged. Everything it does, including
   * work triggered by the callback, runs inside the same transaction and rolls back together if it
   * throws.
   */
  @Override
  public Object upsert(final List<? extends Volume> volume, final Function1<? super Volume, Unit> onNotUpdated,
      Continuation<? super Unit> $completion) {
    // Runs the base implementation inside a database transaction.
    return RoomDatabaseKt.withTransaction(__db, (continuation) -> VolumeDaoImpl.super.upsert(volume, onNotUpdated, continuation), $completion);
  }

  /**
   * Room queries this for type converters the database must supply. The list is empty because this
   * class creates its VolumeStateConverter itself in a field.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
