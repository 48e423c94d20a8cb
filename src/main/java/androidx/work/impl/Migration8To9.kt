/*
 * Room migration from schema 8 to 9 that adds a non-null integer run_in_foreground column to
 * workspec, defaulting to 0.
 */
package androidx.work.impl

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal object Migration8To9 : Migration(8, 9) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE workspec ADD COLUMN `run_in_foreground` " +
                "INTEGER NOT NULL DEFAULT 0")
    }
}
