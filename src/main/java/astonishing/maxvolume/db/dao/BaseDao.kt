/*
 * Generic Room DAO base that supplies insert, replace, update and delete for any entity. Upsert is
 * built as an insert with IGNORE followed by an update for each row whose insert was skipped.
 */
package astonishing.maxvolume.db.dao

import androidx.annotation.Keep
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

@Keep
abstract class BaseDao<T> {
	
	@Insert(onConflict = OnConflictStrategy.IGNORE)
	abstract suspend fun insert(obj: T): Long
	
	@Insert(onConflict = OnConflictStrategy.IGNORE)
	abstract suspend fun insert(obj: List<T>): List<Long>
	
	/**
	 * REPLACE overwrites the row with the same key instead of throwing.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	abstract fun insertReplace(obj: T): Long
	
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	abstract fun insertReplace(obj: List<T>): List<Long>
	
	@Update(onConflict = OnConflictStrategy.ABORT)
	abstract fun update(obj: T)
	
	@Update(onConflict = OnConflictStrategy.ABORT)
	abstract fun update(array: List<T>)

	@Delete
	abstract suspend fun delete(obj: Array<out T>)

	open suspend fun upsert(obj: T) {
		// With IGNORE, Room returns -1 for a row left out because of a conflict, and that triggers
		// the update.
		if (insert(obj) == -1L) {
			update(obj)
		}
	}
	
	open suspend fun upsert(
		objects: List<T>,
		conflict: (T) -> Unit = { update(it) }
	) {
		// Insert results come back in input order, so index i maps each result to objects[i]. The
		// default handler updates that object.
		insert(objects).forEachIndexed { index, insertResult ->
			if (insertResult == -1L)
				conflict(objects[index])
		}
	}
}
