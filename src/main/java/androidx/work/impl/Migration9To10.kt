/*
 * Room migration from schema 9 to 10 that first creates the Preference table, keyed by text with a
 * nullable long value, and then passes the Context and the same database to
 * migrateLegacyPreferences and then migrateSchedulers.
 */
package androidx.work.impl

import android.content.Context
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.work.impl.utils.PreferenceUtils.migrateLegacyPreferences
import androidx.work.impl.utils.migrateSchedulers

class Migration9To10(
  private val context: Context
) : Migration(9, 10) {
  override fun migrate(database: SupportSQLiteDatabase) {
    // Create the `Preference` table.
    database.execSQL("CREATE TABLE IF NOT EXISTS `Preference` (`key` TEXT NOT NULL, " +
        "`long_value` INTEGER, PRIMARY KEY(`key`))")

    migrateLegacyPreferences(context, database)

    migrateSchedulers(context, database)
  }
}
