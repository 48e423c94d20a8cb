package androidx.work.impl.utils

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Moves the next scheduler ids that older versions kept in SharedPreferences into the Preference
 * table, then drops them from the old preferences.
 */
fun migrateSchedulers(context: Context, database: SupportSQLiteDatabase) {
  val preferences = context.getSharedPreferences("androidx.work.util.id", Context.MODE_PRIVATE)
  for (key in listOf("next_job_scheduler_id", "next_alarm_manager_id")) {
    if (preferences.contains(key)) {
      database.execSQL("INSERT OR REPLACE INTO `Preference` (`key`, `long_value`) VALUES (?, ?)",
          arrayOf(key, preferences.getInt(key, 0).toLong()))
    }
  }
  preferences.edit().clear().apply()
}
