/*
 * Builds a schema-version-1 volume table by hand with one row, then reads it through
 * VolumeRepository, so the app's own database has to open and upgrade it. The row must come back
 * unchanged, with two further fields set to 0. The log file must record the profile-column
 * failures for steps 3→4 through 5→6. A second read after a short pause must still return only
 * that one row, so no default volumes were added later.
 */
package volumelock.vlocker

import android.database.sqlite.SQLiteDatabase
import astonishing.maxvolume.db.dao.VolumeRepository
import astonishing.maxvolume.model.Volume
import astonishing.maxvolume.model.VolumeState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** An install from schema version 1 opens through the app's own DataBase. */
@RunWith(RobolectricTestRunner::class)
class DataMigrationTest {
    @Test
    fun aVersionOneDatabaseIsUpgradedKeepingItsRowsAndGettingNoDefaults() {
        // mkdirs makes sure the databases folder exists before SQLite opens the file at the path
        // the app uses for this database name.
        val file = app.getDatabasePath("TeamDeskDataBase").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE vc_table (`id` INTEGER NOT NULL, `currentLevel` INTEGER NOT NULL, " +
                "`volumeName` TEXT NOT NULL, `minimumLevel` INTEGER NOT NULL, `maximumLevel` INTEGER NOT NULL, " +
                "`state` TEXT NOT NULL, `rangeMin` INTEGER NOT NULL, `rangeMax` INTEGER NOT NULL, " +
                "`Priority` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            it.execSQL("INSERT INTO vc_table VALUES (3, 4, 'Media', 0, 15, 'SINGLE', 2, 9, 1)")
            // Setting the SQLite user version to 1 is what makes the app's open run its upgrade
            // steps starting from version 1.
            it.version = 1
        }

        // The nine inserted columns stay as written (id 3, level 4, range 2..9, priority 1), and
        // the two fields that the later versions added come back as 0.
        val upgraded = listOf(Volume(3, 4, "Media", 0, 15, VolumeState.SINGLE, 2, 9, 1, 0, 0))
        assertEquals(upgraded, runBlocking { VolumeRepository.getAllVolumes() })
        // Steps 3→4 to 5→6 meet the profile column that 2→3 added: logged, and the upgrade goes on.
        val log = File(app.filesDir, "log.txt").readText()
        (3..5).forEach { assertTrue(log.contains("Migration failed from $it to ${it + 1} add profile")) }

        // The pause gives any background work started by the first open time to run before the
        // table is read again.
        Thread.sleep(300)
        assertEquals(upgraded, runBlocking { VolumeRepository.getAllVolumes() })
    }
}
