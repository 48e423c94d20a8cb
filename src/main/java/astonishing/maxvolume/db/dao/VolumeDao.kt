/*
 * Reads and writes vc_table, where deletedStatus marks soft deletion and priority or streamType
 * sets the order. Listing queries put non-deleted rows first. Composite writes, such as priority
 * changes, read the current rows and then update them as one batch.
 */
package astonishing.maxvolume.db.dao

import android.util.SparseIntArray
import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import astonishing.maxvolume.model.Volume

@Keep
@Dao
abstract class VolumeDao : BaseDao<Volume>() {
	
	/**
	 * The second sort key is priority when it is non-zero, else streamType. For example, a row
	 * with priority 2 sorts before an unprioritized row with streamType 3. The LiveData re-emits
	 * when the table changes.
	 */
	@get:Query("SELECT * FROM vc_table ORDER BY deletedStatus ASC, CASE WHEN priority != 0  THEN priority ELSE streamType END ASC")
	abstract val all: LiveData<List<Volume>>
	
	@Query("SELECT * FROM vc_table ORDER BY deletedStatus ASC, CASE WHEN priority != 0  THEN priority ELSE streamType END ASC")
	abstract suspend fun getAllAsync(): List<Volume>
	
	/**
	 * Includes soft-deleted rows, highest id first.
	 */
	@Query("SELECT * FROM vc_table ORDER BY id DESC ")
	abstract suspend fun getAllAsyncIncludeDeleted(): List<Volume>
	
	/**
	 * When several rows share a stream type, this returns the one with the lowest deletedStatus.
	 */
	@Query("SELECT * FROM vc_table WHERE streamType=:streamType  ORDER BY deletedStatus ASC LIMIT 1")
	abstract suspend fun getVolumeIncludeDeleted(streamType: Int): Volume?
	
	@Query("SELECT * FROM vc_table WHERE streamType=:streamType AND deletedStatus = :deletedStatus LIMIT 1")
	abstract suspend fun getVolume(streamType: Int, deletedStatus: Int = 0): Volume?
	
	open suspend fun addIfNotDeleted(volume: Volume): Long =
		getVolumeIncludeDeleted(volume.streamType)?.let { -1L }
			?: add(volume)

	/**
	 * The transaction makes the wipe and the reinsert commit together, so readers never see the
	 * table empty.
	 */
	@Transaction
	open suspend fun deleteAllAndInsertAll(volumes: List<Volume>) {
		nukeTable()
		insert(volumes)
	}
	
	@Query("DELETE FROM vc_table")
	abstract suspend fun nukeTable()
	
	@Query("UPDATE vc_table SET deletedStatus = 0 WHERE deletedStatus <> 0")
	abstract suspend fun restoreDeletedVolumes(): Int

	@Insert(onConflict = OnConflictStrategy.IGNORE)
	abstract suspend fun add(volume: Volume): Long
	
	@Update(onConflict = OnConflictStrategy.REPLACE)
	abstract suspend fun updateVolume(volume: Volume)
	
	@Update(onConflict = OnConflictStrategy.REPLACE)
	abstract suspend fun updateVolume(volumes: List<Volume>)
	
	@Query("SELECT COUNT(streamType) FROM vc_table WHERE locked = 1 AND rangeEnabled = 1")
	abstract suspend fun getLockedAndRangedCount(): Int
	
	open suspend fun updateVolumePriorities(priorities: SparseIntArray) {
		val modifiedVolumes = mutableListOf<Volume>().apply {
			// Keys are stream types and values are the new priorities. getVolume finds only
			// non-deleted rows, and stream types with no match are skipped.
			for (i in 0 until priorities.size()) {
				val key = priorities.keyAt(i)
				val value = priorities.valueAt(i)
				getVolume(key)?.let {
					it.priority = value
					add(it)
				}
			}
		}
		// All changed rows are written in one batched update, and an empty list changes nothing.
		updateVolume(modifiedVolumes)
	}
}
