/*
 * Exercises WorkManager schema steps, its no-backup folder helper and its connectivity helpers. A
 * lazily created in-memory SQLite database acts as the work database and is closed after each
 * test. Tests build a bare workspec table, run the steps on it and read the results back through
 * query. Other tests check that old preferences move into the Preference table and that the
 * network helpers agree with the shadow ConnectivityManager.
 */
package volumelock.vlocker

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_NOT_METERED
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.work.impl.Migration11To12
import androidx.work.impl.Migration4To5
import androidx.work.impl.Migration7To8
import androidx.work.impl.Migration8To9
import androidx.work.impl.Migration9To10
import androidx.work.impl.NoBackupDirProvider
import androidx.work.impl.utils.activeNetworkOf
import androidx.work.impl.utils.hasCapabilityOf
import androidx.work.impl.utils.networkCapabilitiesOf
import androidx.work.impl.utils.registerDefaultCallback
import androidx.work.impl.utils.unregisterCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The app's own WorkManager schema steps and helpers. */
@RunWith(RobolectricTestRunner::class)
class WorkSchemaTest {
    /**
     * A null name makes the helper open an in-memory database. The version-1 callback does
     * nothing, so tables exist only as each test creates them.
     */
    private val db: SupportSQLiteDatabase by lazy {
        FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(app).name(null)
                .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                    override fun onCreate(db: SupportSQLiteDatabase) {}
                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }).build()
        ).writableDatabase
    }

    @After
    fun tearDown() {
        db.close()
        stopKoin()
    }

    /**
     * Reads every column as a string, so SQLite gives 1234 as "1234" and NULL as null. The
     * sequence ends when moveToNext is false, and use closes the cursor.
     */
    private fun query(sql: String): List<List<String?>> = db.query(sql).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).map { c.getString(it) } else null }.toList()
    }

    @Test
    fun workSpecStepsAddTheirColumnsWithDefaultsAndTheIndex() {
        db.execSQL("CREATE TABLE workspec (id TEXT NOT NULL PRIMARY KEY, period_start_time INTEGER NOT NULL)")
        db.execSQL("INSERT INTO workspec VALUES ('old', 5)")
        Migration4To5.migrate(db)
        Migration7To8.migrate(db)
        // A second run of this step must not fail before the checks below.
        Migration7To8.migrate(db)
        Migration8To9.migrate(db)
        Migration11To12.migrate(db)

        // The "old" row inserted before the steps gets each added column's default: -1 for both
        // trigger delays and 0 for the other two.
        assertEquals(listOf(listOf("-1", "-1", "0", "0")), query("SELECT trigger_content_update_delay, " +
            "trigger_max_content_delay, run_in_foreground, out_of_quota_policy FROM workspec"))
        assertEquals(listOf(listOf("period_start_time")), query("SELECT name FROM pragma_index_info(" +
            "'index_WorkSpec_period_start_time')"))
    }

    @Test
    fun step9To10MovesTheOldPreferencesIntoThePreferenceTable() {
        val old = app.getSharedPreferences("androidx.work.util.preferences", Context.MODE_PRIVATE)
        old.edit().putLong("last_cancel_all_time_ms", 1234).putBoolean("reschedule_needed", true).commit()
        val ids = app.getSharedPreferences("androidx.work.util.id", Context.MODE_PRIVATE)
        ids.edit().putInt("next_job_scheduler_id", 42).commit()

        Migration9To10(app).migrate(db)
        // The boolean is stored as 1 in long_value. Rows from both preference files are sorted by
        // key, and key is quoted because KEY is an SQLite keyword.
        assertEquals(
            listOf(listOf("last_cancel_all_time_ms", "1234"), listOf("next_job_scheduler_id", "42"),
                listOf("reschedule_needed", "1")),
            query("SELECT `key`, long_value FROM Preference ORDER BY `key`"))
        assertTrue(old.all.isEmpty())
        assertTrue(ids.all.isEmpty())
    }

    @Test
    fun noBackupFilesGoToTheAppsNoBackupFolder() {
        assertEquals(app.noBackupFilesDir, NoBackupDirProvider.noBackupDir(app))
    }

    @Test
    fun networkHelpersAnswerForTheDefaultNetwork() {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // The !! expects the shadow to report an active network from the start.
        val network = manager.activeNetworkOf()!!
        assertEquals(manager.activeNetwork, network)
        shadowOf(manager).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NET_CAPABILITY_INTERNET) })
        assertTrue(manager.networkCapabilitiesOf(network)!!.hasCapabilityOf(NET_CAPABILITY_INTERNET))
        assertFalse(manager.networkCapabilitiesOf(network)!!.hasCapabilityOf(NET_CAPABILITY_NOT_METERED))

        val callback = object : ConnectivityManager.NetworkCallback() {}
        manager.registerDefaultCallback(callback)
        // networkCallbacks holds the shadow's registered callbacks; the helpers must add and then
        // remove this one.
        assertTrue(callback in shadowOf(manager).networkCallbacks)
        manager.unregisterCallback(callback)
        assertFalse(callback in shadowOf(manager).networkCallbacks)

        // With no active network info, the shadow reports no active network and the helper returns
        // null.
        shadowOf(manager).setActiveNetworkInfo(null)
        assertNull(manager.activeNetworkOf())
    }
}
