/*
 * Room migration from schema 4 to 5 that adds two non-null integer trigger delay columns to
 * workspec, filling existing rows with -1.
 */
package androidx.work.impl

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal object Migration4To5 : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE workspec ADD COLUMN `trigger_content_update_delay` INTEGER " +
                "NOT NULL DEFAULT -1")
        database.execSQL("ALTER TABLE workspec ADD COLUMN `trigger_max_content_delay` INTEGER " +
                "NOT NULL DEFAULT -1")
    }
}
