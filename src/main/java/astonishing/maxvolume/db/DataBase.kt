/*
 * Opens one shared Room database holding the Volume table through a lazily built, lock-guarded
 * singleton. When the database file is first created, a callback fills the table with default
 * volumes in the background. When an older file is opened, Room runs the chained migrations from
 * 1→2 up to 5→6 in order. The later migrations wrap their statement in try blocks, so a failing
 * statement is only logged and the version still advances.
 */
package astonishing.maxvolume.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import astonishing.maxvolume.db.dao.VolumeDao
import astonishing.maxvolume.model.Volume
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import utils.DefaultVolumes
import logging.Logger

@Database(
	entities = [Volume::class],
	version = 6,
	exportSchema = false
)
abstract class DataBase : RoomDatabase() {
	abstract fun getVolumeDao(): VolumeDao

	companion object {
		@Volatile
		private var INSTANCE: DataBase? = null

		fun getDatabase(context: Context): DataBase {
			// Double-checked locking: once INSTANCE is set, the fast path skips the lock. Inside
			// the lock INSTANCE is read again, so two threads racing on the first call build only
			// one database.
			return INSTANCE ?: synchronized(this) {
				val instance = INSTANCE ?: buildDatabase(context)
				INSTANCE = instance
				instance
			}
		}

		private fun buildDatabase(context: Context): DataBase {
			return Room.databaseBuilder(
				context.applicationContext,
				DataBase::class.java,
				"TeamDeskDataBase"
			)
				.addCallback(OnCreateCallback(context.applicationContext))
				.addMigrations(*createMigrations())
				.build()
		}

		private fun createMigrations(): Array<Migration> = arrayOf(
			Migration1To2(), Migration2To3(), Migration3To4(), Migration4To5(), Migration5To6()
		)

		private fun reportMigrationFailure(name: String, from: Int, to: Int, error: Exception) {
			val msg = "Migration failed from $from to $to $name ${error.message}"
			try {
				// Errors from the logger are swallowed so that logging cannot throw out of a
				// migration.
				Logger.log("DataBase", msg, null)
			} catch (ignored: Throwable) {
			}
		}

		class OnCreateCallback(private val context: Context) : RoomDatabase.Callback() {
			override fun onCreate(db: SupportSQLiteDatabase) {
				super.onCreate(db)
				// onCreate fires only when the file is first created. The defaults are inserted in
				// a coroutine off the calling thread, and insert uses IGNORE, so rows whose key
				// already exists are skipped.
				GlobalScope.launch {
					val volumes = DefaultVolumes.create(context)
					getDatabase(context).getVolumeDao().insert(volumes)
				}
			}
		}

		class Migration1To2 : Migration(1, 2) {
			override fun migrate(database: SupportSQLiteDatabase) {
				database.execSQL("ALTER TABLE vc_table ADD COLUMN 'deletedStatus' INTEGER NOT NULL DEFAULT 0")
			}
		}

		class Migration2To3 : Migration(2, 3) {
			override fun migrate(database: SupportSQLiteDatabase) {
				database.execSQL("ALTER TABLE vc_table ADD COLUMN 'profile' INTEGER NOT NULL DEFAULT 0")
			}
		}

		class Migration3To4 : Migration(3, 4) {
			override fun migrate(database: SupportSQLiteDatabase) {
				try {
					database.execSQL("ALTER TABLE vc_table ADD COLUMN 'profile' INTEGER NOT NULL DEFAULT 0")
				} catch (error: Exception) {
					// If the statement throws, the error is reported and migrate returns normally,
					// so Room still records version 4.
					reportMigrationFailure("add profile", 3, 4, error)
				}
			}
		}

		class Migration4To5 : Migration(4, 5) {
			override fun migrate(database: SupportSQLiteDatabase) {
				try {
					database.execSQL("ALTER TABLE vc_table ADD COLUMN 'profile' INTEGER NOT NULL DEFAULT 0")
				} catch (error: Exception) {
					reportMigrationFailure("add profile", 4, 5, error)
				}
			}
		}

		class Migration5To6 : Migration(5, 6) {
			override fun migrate(database: SupportSQLiteDatabase) {
				try {
					database.execSQL("ALTER TABLE vc_table ADD COLUMN 'profile' INTEGER NOT NULL DEFAULT 0")
				} catch (error: Exception) {
					reportMigrationFailure("add profile", 5, 6, error)
				}
			}
		}
	}
}
